package com.google.android.gms.internal.mlkit_vision_text_common

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import analytics.properties.EventProperties as EventParams

/**
 * The app's merged static helpers (unit conversion, argument checks, analytics parameters,
 * message text ...).
 */
class a_2 private constructor() {
    companion object {
        /** [value] in [unit] (a TypedValue.COMPLEX_UNIT_* constant, 1 = dp) converted to pixels. */
        @JvmStatic
        fun b(value: Float, unit: Int): Float =
            TypedValue.applyDimension(unit, value, Resources.getSystem().displayMetrics)

        /** Throws when the non-null parameter [name] was given null. */
        @JvmStatic
        fun q(value: Any?, name: String) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name)
        }

        /** Analytics bundle holding the two string parameters. */
        @JvmStatic
        fun f(key1: String, value1: String?, key2: String, value2: String?): Bundle {
            val bundle = Bundle()
            bundle.putString(key1, value1)
            bundle.putString(key2, value2)
            return bundle
        }

        /** Tracker parameters holding the two values. */
        @JvmStatic
        fun l(key1: String, value1: String?, key2: String, value2: String?): EventParams {
            val params = EventParams()
            params.put(value1, key1)
            params.put(value2, key2)
            return params
        }

        /** Message followed by its code in brackets, e.g. "No connection (1002)". */
        @JvmStatic
        fun h(code: Int, message: String, open: String, close: String): String =
            message + open + code + close

        /** [prefix] followed by [name] and [suffix]. */
        @JvmStatic
        fun k(prefix: StringBuilder, name: Any?, suffix: String): String =
            prefix.append(name).append(suffix).toString()

        /** Name of a stamp edit mode, as used in the editor's logs. */
        @JvmStatic
        fun m(mode: Int): String = "mode_$mode"
    }
}
