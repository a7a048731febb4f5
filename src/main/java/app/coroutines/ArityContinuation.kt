/*
 * A suspend-lambda continuation with a fixed arity that, when it has no completion, renders itself
 * through Reflection.renderLambdaToString instead of the inherited text.
 */
package app.coroutines

import coroutine.context.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class ArityContinuation(override val arity: Int, completion: Continuation<Any?>?) : SuspendContinuation(completion), FunctionBase<Any?> {
  override fun toString(): String {
    return if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
  }
}
