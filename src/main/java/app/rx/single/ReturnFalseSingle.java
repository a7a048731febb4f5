/*
 * Single that, on each subscribe, hands the observer an empty disposable and then succeeds with
 * false.
 */
package app.rx.single;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class ReturnFalseSingle extends Single {
    @Override
    public final void subscribeActual(SingleObserver downstream) {
        downstream.onSubscribe(EmptyDisposable.INSTANCE);
        downstream.onSuccess(Boolean.FALSE);
    }
}
