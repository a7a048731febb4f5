/*
 * Observable over an upstream that picks its subscriber wrapper by the order code. Orders 0 and 1
 * wrap the observer in ActivityRunnable, with the argument cast to function.CompleterCallback or
 * function.Transform and the same code passed on; any other order pairs a FallbackObserver with a
 * CounterSource argument.
 */
package app.rx.operators;

import app.ar.helpers.FallbackObserver;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.internal.disposables.SequentialDisposable;

public final class EmitSource extends UpstreamSource {
    public final Object argument;
    public final int order;

    public EmitSource(ObservableSource source, Object argument, int order) {
        super(source);
        this.order = order;

        this.argument = argument;
    }

    @Override
    public final void subscribeActual(Observer observer) {
        switch (this.order) {
            case 0:
                ActivityRunnable runnable = new ActivityRunnable(observer, (function.CompleterCallback) this.argument, 0);
                source.subscribe(runnable);
                break;
            case 1:
                ActivityRunnable activityRunnable = new ActivityRunnable(observer, (function.Transform) this.argument, 1);
                source.subscribe(activityRunnable);
                break;
            default:
                FallbackObserver fallbackObserver = new FallbackObserver(observer, (CounterSource) this.argument);
                // Only this branch calls onSubscribe itself, handing over the fallback's
                // SequentialDisposable before upstream is subscribed, so the observer can dispose
                // before any event arrives.
                observer.onSubscribe((SequentialDisposable) fallbackObserver.disposable);
                source.subscribe(fallbackObserver);
                break;
        }
    }
}
