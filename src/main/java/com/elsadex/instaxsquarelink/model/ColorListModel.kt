/*
 * Describes one selectable color by drawable id, color resource id and name, resolving the actual
 * color per Context on demand.
 */
package com.elsadex.instaxsquarelink.model

import android.content.Context
import compat.ColorCompat

/*
 * Holds color name and other details
 */

class ColorListModel(
    val drawableResId: Int,
    val colorId: Int,
    val colorName: String,
    val isGradientSelect: Boolean = false
) {

    fun getColorFromRes(context: Context) = ColorCompat.getColor(context, colorId)

    /**
     * The name is compared ignoring case, so "Transparent" also counts.
     */
    fun isTransparent(): Boolean = colorName.equals("transparent", ignoreCase = true)

}
