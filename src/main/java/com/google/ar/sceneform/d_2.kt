package com.google.ar.sceneform

import java.util.function.Consumer

/**
 * Merged java.util.function.Consumer adapter over an app one-argument callback. Kinds 5 (placed
 * model) and 6 (QR card node) both hand the value on to fn.
 */
class d_2(private val fn: Any?, private val kind: Int) : Consumer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        (fn as (Any?) -> Any?).invoke(value)
    }
}
