/*
 * Moves signals from an upstream source onto a scheduler worker, where the downstream observer
 * receives them. The callbacks queue a value or set done, and only the call that raises the
 * AtomicInteger counter from 0 schedules run, which drains until the counter falls back to 0, so
 * one drain runs at a time. onSubscribe uses the upstream itself as the queue if it accepts sync
 * (1) or async (2) fusion, otherwise a new SpscLinkedArrayQueue. If downstream fuses with this
 * observer, run only signals readiness and downstream polls.
 */
package app.rx.operators;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.SimpleQueue;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

public final class ObserveOnObserver extends AtomicInteger implements Observer, Runnable, QueueDisposable {
    public SimpleQueue queue;
    public Disposable upstream;
    public Throwable error;
    public volatile boolean done;
    public volatile boolean cancelled;
    public final Observer downstream;
    public int sourceMode;
    public final int bufferSize;
    public final Scheduler.Worker worker;
    public boolean outputFused;

    public ObserveOnObserver(Observer downstream, Scheduler.Worker worker, int bufferSize) {
        this.downstream = downstream;
        this.worker = worker;
        this.bufferSize = bufferSize;
    }

    @Override
    public final void clear() {
        queue.clear();
    }

    @Override
    public final void dispose() {
        if (cancelled)
            return;
        cancelled = true;
        upstream.dispose();
        worker.dispose();
        // If a drain is running the counter is already nonzero and that drain clears the queue
        // once it sees cancelled; with output fusion downstream owns polling, so the queue is left
        // alone.
        if (outputFused || getAndIncrement() != 0)
            return;
        queue.clear();
    }

    @Override
    public final boolean isDisposed() {
        return cancelled;
    }

    @Override
    public final boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public final void onComplete() {
        if (done)
            return;
        done = true;
        if (getAndIncrement() == 0)
            worker.schedule(this);
    }

    @Override
    public final void onError(Throwable throwable) {
        // A terminal signal after done is not sent downstream but handed to the RxJavaPlugins
        // global error handler.
        if (done) {
            RxJavaPlugins.onError(throwable);
            return;
        }
        // error is stored before the volatile done write, so a drain that sees done also sees the
        // error.
        error = throwable;
        done = true;
        if (getAndIncrement() == 0)
            worker.schedule(this);
    }

    @Override
    public final void onNext(Object value) {
        if (done)
            return;
        // In async fusion (2) the upstream keeps the items, so onNext is only a wake-up and its
        // argument is not queued.
        if (sourceMode != 2) {
            queue.offer(value);
        }
        // Missed-work counting: two onNext calls during a drain take the counter from 1 to 3; the
        // drain's addAndGet(-1) then leaves 2, so it loops once more and the next addAndGet(-2)
        // reaches 0.
        if (getAndIncrement() == 0)
            worker.schedule(this);
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        if (!DisposableHelper.validate(upstream, disposable))
            return;
        upstream = disposable;
        if (disposable instanceof QueueDisposable) {
            QueueDisposable fuseable = (QueueDisposable) disposable;
            // 7 requests any fusion mode (1 sync, 2 async) plus boundary bit 4, telling the
            // upstream that polling happens on another thread.
            int mode = fuseable.requestFusion(7);
            if (mode == 1) {
                sourceMode = mode;
                queue = fuseable;
                // A sync-fused upstream is a complete queue that sends no further signals, so it
                // is marked done and drained at once.
                done = true;
                downstream.onSubscribe(this);
                if (getAndIncrement() == 0)
                    worker.schedule(this);
                return;
            }
            if (mode == 2) {
                sourceMode = mode;
                queue = fuseable;
                downstream.onSubscribe(this);
                return;
            }
        }
        queue = new SpscLinkedArrayQueue(bufferSize);
        downstream.onSubscribe(this);
    }

    @Override
    public final boolean offer(Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }

    @Override
    public final boolean offer(Object value1, Object value2) {
        throw new UnsupportedOperationException("Should not be called");
    }

    @Override
    public final Object poll() throws Exception {
        return queue.poll();
    }

    @Override
    public final int requestFusion(int mode) {
        // Only async fusion is offered downstream; a request for sync alone gets 0, meaning no
        // fusion.
        if ((mode & 2) != 0) {
            outputFused = true;
            return 2;
        }
        return 0;
    }

    /**
     * Returns true when the drain must stop: after dispose, clearing the queue; when done with an
     * error, sent even if items remain; or when done and empty, sending completion.
     */
    public final boolean checkTerminated(boolean isDone, boolean isEmpty, Observer observer) {
        if (cancelled) {
            queue.clear();
            return true;
        }
        if (isDone) {
            Throwable throwable = error;
            if (throwable != null) {
                cancelled = true;
                queue.clear();
                observer.onError(throwable);
                worker.dispose();
                return true;
            }
            if (isEmpty) {
                cancelled = true;
                observer.onComplete();
                worker.dispose();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void run() {
        if (outputFused) {
            int missed = 1;
            do {
                if (cancelled)
                    return;
                boolean isDone = done;
                Throwable throwable = error;
                if (isDone && throwable != null) {
                    cancelled = true;
                    downstream.onError(error);
                    worker.dispose();
                    return;
                }
                downstream.onNext(null);
                if (isDone) {
                    cancelled = true;
                    throwable = error;
                    if (throwable != null) {
                        downstream.onError(throwable);
                    } else {
                        downstream.onComplete();
                    }
                    worker.dispose();
                    return;
                }
                missed = this.addAndGet(-missed);
            } while (missed != 0);
            return;
        }
        SimpleQueue q = queue;
        Observer observer = downstream;
        int missed = 1;
        while (!checkTerminated(done, q.isEmpty(), observer)) {
            while (true) {
                // done is read before polling: if it was already true and poll returns null,
                // nothing more can arrive, so completing is correct.
                boolean isDone = done;
                Object value;
                boolean empty;
                try {
                    value = q.poll();
                    empty = value == null;
                } catch (Throwable throwable) {
                    Exceptions.throwIfFatal(throwable);
                    cancelled = true;
                    upstream.dispose();
                    q.clear();
                    observer.onError(throwable);
                    worker.dispose();
                    return;
                }
                if (checkTerminated(isDone, empty, observer))
                    return;
                if (empty) {
                    missed = this.addAndGet(-missed);
                    if (missed == 0)
                        return;
                    break;
                }
                observer.onNext(value);
            }
        }
    }
}
