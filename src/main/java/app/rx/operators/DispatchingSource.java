/*
 * Chooses, on each subscription, which wrapper observer to attach to the stored upstream, by the
 * int kind given at construction. Kind 0 needs an EmitSource upstream and a TextMatchFilter
 * argument; kinds 1 and 2 need a SingleSource; any other kind falls to the default branch, which
 * pairs a TemplateItem with a TemplateHandler argument. A mismatched type fails with
 * ClassCastException at subscribe time.
 */
package app.rx.operators;

import app.dispatch.ActionDispatcher;
import app.dispatch.DispatchHolder;
import app.handlers.TemplateHandler;
import app.reactive.SingleObserver;
import app.reactive.SingleSource;
import app.runtime.TextMatchFilter;
import app.templates.TemplateItem;

/**
 * Single source whose subscription behaviour is chosen by {@link #kind}.
 */
public final class DispatchingSource extends SingleSource {
    public final int kind;
    public final Object argument;
    public final Object source;

    /**
     * Fields are filled crosswise: step becomes the subscribed-to source, and the parameter named
     * source becomes argument.
     */
    public DispatchingSource(Object step, Object source, int order) {
        kind = order;
        this.source = step;
        argument = source;
    }

    @Override
    public final void subscribeActual(SingleObserver downstream) {
        switch (kind) {
            case 0:
                // Kind 0 ends with true at the first item matching the filter, or false if the
                // EmitSource completes without one, as FilterObserver shows.
                FilterObserver filterObserver = new FilterObserver(downstream, (TextMatchFilter) this.argument);
                ((EmitSource) this.source).subscribe(filterObserver);
                break;
            case 1:
                // Kinds 1 and 2 pass this source itself and the literal 16 to their wrappers and
                // never read argument.
                ActionDispatcher dispatcher = new ActionDispatcher(this, downstream, 16);
                ((SingleSource) this.source).subscribe(dispatcher);
                break;
            case 2:
                DispatchHolder holder = new DispatchHolder(this, 16, downstream, false);
                ((SingleSource) this.source).subscribe(holder);
                break;
            default:
                TemplateItem templateItem = new TemplateItem(downstream, (TemplateHandler) this.argument, 5);
                ((SingleSource) this.source).subscribe(templateItem);
                break;
        }
    }
}
