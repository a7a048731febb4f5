package app.ar.helpers

import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.SequentialDisposable

/**
 * Passes the upstream on to [downstream]; when the upstream completes without a value it
 * subscribes to [other] instead, keeping the same [disposable] for both.
 */
class FallbackObserver(
    private val downstream: Observer<in Any>,
    private val other: ObservableSource<Any>
) : Observer<Any> {
    @JvmField
    val disposable = SequentialDisposable()
    private var empty = true

    override fun onSubscribe(d: Disposable) {
        disposable.update(d)
    }

    override fun onNext(t: Any) {
        empty = false
        downstream.onNext(t)
    }

    override fun onError(e: Throwable) {
        downstream.onError(e)
    }

    override fun onComplete() {
        if (empty) {
            empty = false
            other.subscribe(this)
        } else {
            downstream.onComplete()
        }
    }
}
