package com.google.android.material.color.utilities

import java.util.function.Function

/** java.util.function.Function adapter that hands the value on to an app one-argument callback. */
class o_2(private val fn: Any?) : Function<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?): Any? = (fn as (Any?) -> Any?).invoke(value)
}
