/*
 * Wraps one RateLimitProto.Counter as an Observable: call() returns it directly through
 * ScalarCallable, and each subscription gives the observer a new ScalarDisposable holding it.
 */
package app.rx.operators;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.internal.fuseable.ScalarCallable;

import com.google.firebase.inappmessaging.internal.RateLimitProto;

public final class CounterSource extends Observable implements ScalarCallable {

    public final RateLimitProto.Counter counter;

    public CounterSource(RateLimitProto.Counter counter) {
        this.counter = counter;
    }

    @Override
    public final Object call() {
        return counter;
    }

    @Override
    public final void subscribeActual(Observer observer) {
        ScalarDisposable sd = new ScalarDisposable(observer, counter);
        observer.onSubscribe(sd);
        // Run only after onSubscribe, so the observer already holds the disposable when delivery
        // starts.
        sd.run();
    }
}
