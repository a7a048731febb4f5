/*
 * Delivers one fixed Counter value to an observer and then completes, either pushed through run or
 * pulled through poll once sync fusion is agreed. Every path moves the shared state to 3 once the
 * value is out, so it is sent at most once.
 */
package app.rx.operators;

import io.reactivex.Observer;
import io.reactivex.internal.fuseable.QueueDisposable;

import com.google.firebase.inappmessaging.internal.RateLimitProto;

import java.util.concurrent.atomic.AtomicInteger;

// State: 0 initial, 1 fused and not yet polled, 2 emitting, 3 finished or disposed
public final class ScalarDisposable extends AtomicInteger implements QueueDisposable, Runnable {
    public final Observer downstream;
    public final RateLimitProto.Counter value;

    public ScalarDisposable(Observer downstream, RateLimitProto.Counter value) {
        this.downstream = downstream;
        this.value = value;
    }

    @Override
    public final void clear() {
        this.lazySet(3);
    }

    @Override
    public final void dispose() {
        this.set(3);
    }

    @Override
    public final int requestFusion(int mode) {
        // Only sync fusion is accepted; state 1 then stops run, which needs state 0, and
        // downstream polls the value instead.
        if ((mode & SYNC) != 0) {
            this.lazySet(1);
            return SYNC;
        }
        return NONE;
    }

    @Override
    public final boolean isDisposed() {
        return get() == 3;
    }

    @Override
    public final boolean isEmpty() {
        return this.get() != 1;
    }

    @Override
    public final boolean offer(Object item) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(Object item1, Object item2) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final Object poll() {
        if (this.get() == 1) {
            this.lazySet(3);
            return value;
        }

        return null;
    }

    @Override
    public final void run() {
        if (get() == 0 && compareAndSet(0, 2)) {
            Observer downstream = this.downstream;
            downstream.onNext(value);
            // If downstream disposed during onNext, state is already 3 and completion is skipped.
            if (get() == 2) {
                lazySet(3);
                downstream.onComplete();
            }
        }
    }
}
