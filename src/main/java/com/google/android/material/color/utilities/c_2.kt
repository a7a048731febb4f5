package com.google.android.material.color.utilities

import java.util.function.Function

/**
 * Merged java.util.function.Function adapter over an app one-argument callback. Every kind
 * (8: QR preview renderable, 11: JalneTec text renderable) just hands the value on to fn and
 * returns what fn returns.
 */
class c_2(private val fn: Any?, private val kind: Int) : Function<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?): Any? = (fn as (Any?) -> Any?).invoke(value)
}
