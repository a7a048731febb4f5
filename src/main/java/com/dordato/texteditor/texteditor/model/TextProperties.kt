/*
 * Collects mutable text styling state, covering alignment, shadow, colors, font, hue and
 * saturation, rotation and content, with defaults of centered, unshadowed, empty text.
 */
package com.dordato.texteditor.texteditor.model

import android.view.Gravity

import app.color.ColorPickerMode

import androidx.annotation.Keep

/**
 * Text and background colors each keep a list index plus a picker mode source, tracked separately.
 */
@Keep
data class TextProperties(
    var alignment: Int = Gravity.CENTER,
    var hasShadow: Boolean = false,
    var textColorListIndex: Int = 0,
    var textBGColorListIndex: Int = 0,
    var textColorSource: ColorPickerMode = ColorPickerMode.COLOR_LIST,
    var textBGColorSource: ColorPickerMode = ColorPickerMode.COLOR_LIST,
    var fontIndex: Int = 0,
    var textHue: Float = 0f,
    var textSaturation: Float = 0f,
    var backgroundHue: Float = 0f,
    var backgroundSaturation: Float = 0f,
    var templateRotation: Float? = null,
    var isReactionTailFacingRight: Boolean = false,
    var textValue: String = "",
)
