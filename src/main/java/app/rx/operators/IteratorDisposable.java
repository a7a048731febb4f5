/*
 * Disposable that also acts as a synchronous queue over the iterator, shared with IterableSource:
 * that class pushes through iterator and downstream and watches disposed, while a fused observer
 * pulls through poll instead. The started flag lets the first poll skip hasNext, since
 * IterableSource confirms an element exists before creating this object.
 */
package app.rx.operators;

import io.reactivex.Observer;
import io.reactivex.internal.fuseable.QueueDisposable;
import app.runtime.Checks;

import java.util.Iterator;

public final class IteratorDisposable implements QueueDisposable {

    public final Observer downstream;

    public final Iterator iterator;

    public volatile boolean disposed;

    public boolean fused;

    public boolean finished;

    public boolean started;

    public IteratorDisposable(Observer downstream, Iterator iterator) {
        this.downstream = downstream;
        this.iterator = iterator;
    }

    @Override
    public final void dispose() {
        disposed = true;
    }

    /**
     * Grants mode 1 when it is requested; setting fused makes IterableSource skip its own emit loop.
     */
    @Override
    public final int requestFusion(int mode) {
        if ((mode & SYNC) != 0) {
            fused = true;
            return SYNC;
        }
        return NONE;
    }

    @Override
    public final Object poll() {
        if (finished) {
            return null;
        }

        // With a one-element list, the first poll returns the element; the second finds hasNext
        // false, sets finished and returns null, as does every later call.
        if (started) {
            if (!iterator.hasNext()) {
                finished = true;
                return null;
            }
        } else {
            started = true;
        }

        Object v = iterator.next();

        Checks.requireNonNull(v, "The iterator returned a null value");

        return v;
    }

    @Override
    public final boolean offer(Object v) {
        throw new UnsupportedOperationException("Should not be called");
    }

    @Override
    public final boolean offer(Object v1, Object v2) {
        throw new UnsupportedOperationException("Should not be called");
    }

    @Override
    public final boolean isDisposed() {
        return disposed;
    }

    @Override
    public final boolean isEmpty() {
        return finished;
    }

    @Override
    public final void clear() {
        // Marks finished, so poll returns null and isEmpty reports true without touching the
        // iterator.
        finished = true;
    }
}
