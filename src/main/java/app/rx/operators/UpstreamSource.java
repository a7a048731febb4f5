package app.rx.operators;

import app.reactive.ObservableSource;

/**
 * Base for operators that wrap exactly one upstream, held in source.
 */
public abstract class UpstreamSource extends ObservableSource {
    public final ObservableSource source;
    public UpstreamSource(ObservableSource source) {
        this.source = source;
    }
}
