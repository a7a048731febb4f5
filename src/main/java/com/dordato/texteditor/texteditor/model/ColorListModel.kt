/*
 * Holds a drawable resource and an optional color resource that is resolved to a color value on
 * demand.
 */
package com.dordato.texteditor.texteditor.model

import android.content.Context

import androidx.annotation.Keep

import compat.ColorCompat

@Keep
data class ColorListModel(
    val drawable: Int,
    val colorId: Int?,
) {
    fun getColorFromRes(context: Context): Int? {
        // A null colorId returns null without looking up any color.
        return colorId?.let { ColorCompat.getColor(context, it) }
    }
}
