package app.rx.operators;

import N3.m_2;
import V3.b_2;

import com.google.firebase.inappmessaging.internal.RateLimitProto;

import java.util.concurrent.atomic.AtomicInteger;

// State: 0 initial, 1 fused and not yet polled, 2 emitting, 3 finished or disposed
public final class ScalarDisposable extends AtomicInteger implements b_2, Runnable {
    public final m_2 downstream;
    public final RateLimitProto.Counter value;

    public ScalarDisposable(m_2 downstream, RateLimitProto.Counter value) {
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
    public final int f(int mode) {
        // Fusing sets state 1, so one poll yields the value and run, finding state not 0, emits
        // nothing.
        this.lazySet(1);
        return 1;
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
    public final Object poll() {
        if (this.get() == 1) {
            this.lazySet(3);
            return value;
        }

        return null;
    }

    @Override
    public final void run() {
        // Runs only from state 0; the CAS keeps two concurrent runs from both emitting.
        if (get() == 0 && compareAndSet(0, 2)) {
            m_2 downstream = this.downstream;
            downstream.b(value);
            // Completes only if no dispose or clear changed the state during b.
            if (get() == 2) {
                lazySet(3);
                downstream.onComplete();
            }
        }
    }
}
