/*
 * Emits each element of a List in iterator order, then completes. Failures thrown by iterator(),
 * hasNext() or next(), or a null element, end the stream with onError once fatal errors are
 * rethrown. An empty list gets EmptyDisposable and an immediate onComplete. Otherwise an
 * IteratorDisposable goes to onSubscribe, and if the observer fused with it, the observer pulls
 * elements through its poll method and this loop is skipped.
 */
package app.rx.operators;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.internal.disposables.EmptyDisposable;
import app.runtime.Checks;
import app.settings.AppHelper;

import java.util.Iterator;
import java.util.List;

public final class IterableSource extends Observable {

    public final List items;

    public IterableSource(List items) {
        this.items = (List) items;
    }

    @Override
    public final void subscribeActual(Observer observer) {
        Iterator it;

        try {
            it = items.iterator();
        } catch (Throwable ex) {
            AppHelper.rethrowIfFatal(ex);
            // onSubscribe comes before onError even when setup fails, so in each early exit the
            // observer gets a disposable first.
            observer.onSubscribe(EmptyDisposable.INSTANCE);
            observer.onError(ex);
            return;
        }

        boolean hasNext;
        try {
            hasNext = it.hasNext();
        } catch (Throwable ex) {
            AppHelper.rethrowIfFatal(ex);
            observer.onSubscribe(EmptyDisposable.INSTANCE);
            observer.onError(ex);
            return;
        }

        if (!hasNext) {
            observer.onSubscribe(EmptyDisposable.INSTANCE);
            observer.onComplete();
            return;
        }

        IteratorDisposable disposable = new IteratorDisposable(observer, it);
        observer.onSubscribe(disposable);

        if (disposable.fused) {
            return;
        }

        // The first hasNext already returned true, so each pass calls next before checking hasNext
        // again.
        for (; ; ) {

            // Disposal is checked before next and after onNext, so a downstream that disposes
            // inside onNext receives no more items and no completion.
            if (disposable.disposed) {
                return;
            }

            Object v;

            try {
                v = disposable.iterator.next();

                Checks.requireNonNull(v, "The iterator returned a null value");

            } catch (Throwable ex) {
                AppHelper.rethrowIfFatal(ex);
                disposable.downstream.onError(ex);
                return;
            }

            disposable.downstream.onNext(v);

            if (disposable.disposed) {
                return;
            }

            try {
                hasNext = disposable.iterator.hasNext();
            } catch (Throwable ex) {
                AppHelper.rethrowIfFatal(ex);
                disposable.downstream.onError(ex);
                return;
            }

            if (!hasNext) {
                if (!disposable.disposed) {
                    disposable.downstream.onComplete();
                }
                return;
            }
        }
    }
}
