/*
 * Sits between an upstream and a downstream Observer, with kind choosing its role. Each
 * constructor sets either the filter or the mapper and leaves the other null. Without fusion,
 * onNext tests or maps each value and forwards the result. Once fusion is agreed, the downstream
 * pulls through poll, which does the same work on the upstream queue.
 */
package app.rx.operators;

import function.CompleterCallback;
import function.Transform;

import io.reactivex.Observer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.BasicFuseableObserver;

/**
 * The observer EmitSource subscribes upstream: kind 0 passes on the values the filter accepts,
 * kind 1 the values the mapper returns for them. With a fused upstream the work happens in poll()
 * and onNext only signals (with null) that a value is ready.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ActivityRunnable extends BasicFuseableObserver {
    private final CompleterCallback filter;
    private final Transform mapper;
    private final int kind;

    public ActivityRunnable(Observer downstream, CompleterCallback filter, int kind) {
        super(downstream);
        this.filter = filter;
        this.mapper = null;
        this.kind = kind;
    }

    public ActivityRunnable(Observer downstream, Transform mapper, int kind) {
        super(downstream);
        this.filter = null;
        this.mapper = mapper;
        this.kind = kind;
    }

    @Override
    public void onNext(Object t) {
        // The mapping kind drops values that arrive once done is set, for example after fail.
        if (kind != 0 && done) {
            return;
        }
        // When fused, the value stays in the upstream queue; the null only tells the downstream to
        // call poll.
        if (sourceMode != NONE) {
            downstream.onNext(null);
            return;
        }
        Object value;
        try {
            if (kind == 0) {
                if (!filter.test(t)) {
                    return;
                }
                value = t;
            } else {
                value = ObjectHelper.requireNonNull(mapper.apply(t), "The mapper function returned a null value.");
            }
        } catch (Throwable e) {
            // fail disposes the upstream and passes the error downstream, so a throwing filter or
            // mapper ends the stream.
            fail(e);
            return;
        }
        downstream.onNext(value);
    }

    @Override
    public int requestFusion(int mode) {
        // This passes the request on to the upstream queue unless the mode carries the boundary
        // flag, and records the agreed mode in sourceMode.
        return transitiveBoundaryFusion(mode);
    }

    @Override
    public Object poll() throws Exception {
        if (kind == 0) {
            for (;;) {
                // This skips rejected values until one passes or the queue is empty (null); for
                // example, with an even-number filter and a queue of 1, 3, 4 it returns 4.
                Object value = qd.poll();
                if (value == null || filter.test(value)) {
                    return value;
                }
            }
        }
        Object value = qd.poll();
        // A null means the queue is empty and is returned as is, without calling the mapper.
        return value != null ? ObjectHelper.requireNonNull(mapper.apply(value), "The mapper function returned a null value.") : null;
    }
}
