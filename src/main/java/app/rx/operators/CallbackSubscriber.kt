package app.rx.operators

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.Exceptions
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.functions.Consumer
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.atomic.AtomicReference

/**
 * Observer that hands each value to [consumer] until disposed. It has no error handler, so an
 * error (also one thrown by the consumer) ends it and goes to RxJavaPlugins.
 */
class CallbackSubscriber(private val consumer: Consumer<in Any>) :
    AtomicReference<Disposable>(), Observer<Any>, Disposable {

    override fun onSubscribe(d: Disposable) {
        DisposableHelper.setOnce(this, d)
    }

    override fun onNext(t: Any) {
        if (isDisposed) return
        try {
            consumer.accept(t)
        } catch (e: Throwable) {
            Exceptions.throwIfFatal(e)
            get().dispose()
            onError(e)
        }
    }

    override fun onError(t: Throwable) {
        if (isDisposed) {
            RxJavaPlugins.onError(t)
            return
        }
        lazySet(DisposableHelper.DISPOSED)
        RxJavaPlugins.onError(OnErrorNotImplementedException(t))
    }

    override fun onComplete() {
        if (!isDisposed) lazySet(DisposableHelper.DISPOSED)
    }

    override fun dispose() {
        DisposableHelper.dispose(this)
    }

    override fun isDisposed(): Boolean = get() === DisposableHelper.DISPOSED
}
