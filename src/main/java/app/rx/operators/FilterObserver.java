/*
 * Reduces an Observable stream to one Boolean for a SingleObserver: true as soon as an item passes
 * the TextMatchFilter, false if the stream completes with none passing. The done flag makes the
 * first outcome final, so later items are ignored and later errors go to
 * AppHelper.reportUndeliverableError. dispose and isDisposed delegate to the upstream disposable,
 * so onSubscribe must have run before either is called.
 */
package app.rx.operators;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import app.runtime.TextMatchFilter;
import app.settings.AppHelper;

public final class FilterObserver implements Observer, Disposable {

    public Disposable upstream;

    public boolean done;

    public final SingleObserver downstream;

    public final TextMatchFilter predicate;

    public FilterObserver(SingleObserver actual, TextMatchFilter predicate) {
        this.downstream = actual;
        this.predicate = predicate;
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // validate refuses a second upstream, so downstream receives onSubscribe only once.
        if (DisposableHelper.validate(upstream, d)) {
            upstream = d;

            downstream.onSubscribe(this);
        }
    }

    @Override
    public final void onNext(Object t) {
        if (done) {
            return;
        }

        boolean b;

        try {
            b = predicate.test(t);
        } catch (Throwable e) {
            // Fatal errors are rethrown; any other failure of the predicate cancels upstream and
            // ends the result with that error.
            AppHelper.rethrowIfFatal(e);
            upstream.dispose();
            onError(e);
            return;
        }

        if (b) {
            // done is set before disposing, so anything the upstream still emits is ignored.
            done = true;
            upstream.dispose();
            downstream.onSuccess(Boolean.TRUE);
        }
    }

    @Override
    public final void onError(Throwable t) {
        if (done) {
            AppHelper.reportUndeliverableError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }

    @Override
    public final void onComplete() {
        if (!done) {
            done = true;
            downstream.onSuccess(Boolean.FALSE);
        }
    }

    @Override
    public final void dispose() {
        upstream.dispose();
    }

    @Override
    public final boolean isDisposed() {
        return upstream.isDisposed();
    }
}
