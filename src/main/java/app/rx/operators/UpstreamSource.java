/*
 * Base Observable that keeps the upstream ObservableSource, which subclasses subscribe their
 * wrapper observers to.
 */
package app.rx.operators;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public abstract class UpstreamSource extends Observable {
    public final ObservableSource source;
    public UpstreamSource(ObservableSource source) {
        this.source = source;
    }
}
