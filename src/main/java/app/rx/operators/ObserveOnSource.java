/*
 * For each subscriber, creates a new worker from the scheduler and subscribes the upstream with an
 * ObserveOnObserver wrapping that subscriber, so each subscription drains on its own worker.
 */
package app.rx.operators;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

public final class ObserveOnSource extends UpstreamSource {
    public final Scheduler scheduler;
    public final int bufferSize;

    public ObserveOnSource(ObservableSource source, Scheduler scheduler, int bufferSize) {
        super(source);
        this.scheduler = scheduler;
        this.bufferSize = bufferSize;
    }

    @Override
    public final void subscribeActual(Observer observer) {
        Scheduler.Worker worker = scheduler.createWorker();
        source.subscribe(new ObserveOnObserver(observer, worker, bufferSize));
    }
}
