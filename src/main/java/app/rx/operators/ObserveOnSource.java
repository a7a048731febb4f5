package app.rx.operators;

import N3.l_2;
import N3.m_2;
import N3.o_2;
import O3.e_2;

public final class ObserveOnSource extends UpstreamSource {
    public final e_2 scheduler;
    public final int bufferSize;

    public ObserveOnSource(l_2 source, e_2 scheduler, int bufferSize) {
        super(source);
        this.scheduler = scheduler;
        this.bufferSize = bufferSize;
    }

    @Override
    public final void e(m_2 observer) {
        o_2 worker = scheduler.a();
        // Each call builds its own observer with its own worker, so observers share no drain
        // state.
        source.d(new ObserveOnObserver(observer, worker, bufferSize));
    }
}
