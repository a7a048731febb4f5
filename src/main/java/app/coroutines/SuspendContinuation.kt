/*
 * A continuation base that keeps a coroutine context and lazily wraps itself for dispatch.
 * intercepted() looks up the context's interceptor once, wraps this in a DispatchedContinuation
 * when one exists (or uses this itself otherwise) and caches the result. releaseIntercepted()
 * undoes that: it spins until the dispatched wrapper is no longer CLAIMED, detaches any
 * CancellableTask state, and marks the cache with ReleasedContinuation.
 */
package app.coroutines

import coroutine.context.Continuation
import coroutine.context.ContinuationInterceptor
import coroutine.context.ContinuationInterceptorKey
import coroutine.context.CoroutineContext
import coroutine.core.CancellableTask
import coroutine.core.CoroutineDispatcher
import coroutine.dispatch.DispatchedContinuation
import coroutine.dispatch.DispatchedState

abstract class SuspendContinuation : BaseContinuation {
  /**
   * The context is taken from completion, so with a null completion the context getter throws
   * NullPointerException unless the two-argument constructor supplied one.
   */
  constructor(completion: Continuation<Any?>?) : this(completion, completion?.context) {
  }

  override val context: CoroutineContext
    get() = _context!!

  fun intercepted(): Continuation<Any?> {
    var intercepted = this.intercepted
    if (intercepted == null) {
      val continuationInterceptorOrNull = context.get(ContinuationInterceptorKey) as ContinuationInterceptor?
      intercepted =
        if (continuationInterceptorOrNull != null) DispatchedContinuation(continuationInterceptorOrNull as CoroutineDispatcher, this) else this
      this.intercepted = intercepted
    }
    return intercepted
  }

  override fun releaseIntercepted() {
    val intercepted = this.intercepted
    if (intercepted != null && intercepted !== this) {
      val element = context
        .get(ContinuationInterceptorKey)
      // The interceptor must still be in the context here, or the !! throws.
      element!! as ContinuationInterceptor
      val dispatched = intercepted as DispatchedContinuation<*>
      // Wait until the continuation is no longer claimed
      while (DispatchedContinuation.reusableStateUpdater.get(dispatched) === DispatchedState.CLAIMED) {
      }
      val state = DispatchedContinuation.reusableStateUpdater.get(dispatched)
      (state as? CancellableTask)?.detach()
    }
    // Because the cache is now non-null, a later intercepted() returns ReleasedContinuation
    // instead of wrapping again.
    this.intercepted = ReleasedContinuation
  }

  @Transient
  private var intercepted: Continuation<Any?>? = null
  private val _context: CoroutineContext?

  constructor(completion: Continuation<Any?>?, context: CoroutineContext?) : super(completion) {
    _context = context
  }
}
