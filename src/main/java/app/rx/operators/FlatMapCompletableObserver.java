/*
 * Maps each upstream item to a CompletableSource, subscribes to it, and finishes its
 * CompletableObserver once the upstream and every mapped source have ended. The inherited
 * AtomicInteger counts live sources; errors gather in an ErrorAccumulator, and the first error
 * disposes the upstream and every inner subscription in set. disposed blocks new inner
 * subscriptions after disposal.
 */
package app.rx.operators;

import app.disposables.Disposable;
import app.disposables.DisposableGroup;
import app.disposal.ObjectHelper;
import app.errors.ErrorAccumulator;
import app.errors.ErrorAccumulators;
import app.observers.InnerObserver;
import app.reactive.Completable;
import app.reactive.CompletableObserver;
import app.reactive.CompletableSource;
import app.reactive.Observer;

import com.google.firebase.inappmessaging.internal.r_2;

import app.settings.AppHelper;

import java.util.concurrent.atomic.AtomicInteger;

public final class FlatMapCompletableObserver extends AtomicInteger implements Disposable, Observer {

    public final CompletableObserver downstream;

    public final r_2 mapper;

    public final DisposableGroup set;

    public final ErrorAccumulator errors;

    public Disposable upstream;

    public volatile boolean disposed;

    public FlatMapCompletableObserver(CompletableObserver actual, r_2 mapper) {
        this.downstream = actual;
        this.mapper = mapper;
        this.errors = new ErrorAccumulator();
        this.set = new DisposableGroup(0);
        // Count starts at 1 for the upstream itself; each mapped item adds 1 and each onComplete
        // call subtracts 1, so with two items three onComplete calls bring it to 0.
        this.lazySet(1);
    }

    @Override
    public final void onSubscribe(Disposable d) {
        if (ObjectHelper.validate(upstream, d)) {
            upstream = d;

            downstream.onSubscribe(this);
        }
    }

    @Override
    public final void onNext(Object t) {
        CompletableSource cs;

        try {
            // A throwing mapper, or a null result, cancels upstream and ends through onError like
            // any other failure.
            Object v = mapper.apply_2(t);

            app.runtime.Checks.requireNonNull(v, "The mapper returned a null CompletableSource");

            cs = (CompletableSource) v;
        } catch (Throwable e) {
            AppHelper.rethrowIfFatal(e);
            upstream.dispose();
            onError(e);
            return;
        }

        // Counted before the subscribe, so the total already includes this source while it runs.
        getAndIncrement();

        InnerObserver inner = new InnerObserver(this, 2);
        if (!disposed && set.add(inner)) {
            ((Completable) cs).subscribe(inner);
        }
    }

    @Override
    public final void onError(Throwable t) {
        if (ErrorAccumulators.add(errors, t)) {
            dispose();
            // getAndSet(0) lets only the first error reach downstream; afterwards onError sees 0,
            // and a later onComplete decrements to -1 rather than 0, so no second terminal event
            // is sent.
            if (this.getAndSet(0) > 0) {
                t = ErrorAccumulators.terminate(errors);
                downstream.onError(t);
            }
        } else {
            AppHelper.reportUndeliverableError(t);
        }
    }

    @Override
    public final void onComplete() {
        if (decrementAndGet() == 0) {
            Throwable ex = ErrorAccumulators.terminate(errors);
            if (ex != null) {
                downstream.onError(ex);
            } else {
                downstream.onComplete();
            }
        }
    }

    @Override
    public final void dispose() {
        disposed = true;
        upstream.dispose();
        set.dispose();
    }

}
