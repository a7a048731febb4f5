/*
 * A zero-argument lambda whose shared instance returns LoaderHolder.instance when invoked.
 */
package app.license

import kotlin.jvm.internal.Lambda

class UnitLambda(arity: Int) : Lambda<Any?>(arity), Function0<Any?> {
  override fun invoke(): Any? {
    return LoaderHolder.instance
  }

  companion object {
    val instance = UnitLambda(0)
  }
}
