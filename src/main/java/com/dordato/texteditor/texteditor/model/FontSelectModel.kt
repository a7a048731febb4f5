/*
 * Holds a typeface with a fixed shadow flag and a mutable selection flag.
 */
package com.dordato.texteditor.texteditor.model

import android.graphics.Typeface

import androidx.annotation.Keep

@Keep
data class FontSelectModel(
    val typeface: Typeface,
    val isShadow: Boolean = false,
    var isSelected: Boolean = false
)
