/*
 * Forces a RelativeLayout to measure as a square by passing one of its two measure specs as both
 * width and height.
 */
package jp.co.elsadex.imagepickerlibrary.compopnent

import android.content.Context
import android.util.AttributeSet
import android.view.View.MeasureSpec
import android.widget.RelativeLayout

class SquareRelativeLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure as a square using the spec with the smaller size, ignoring an unspecified one
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ||
            (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED &&
                MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec))) {
            // For example, width EXACTLY 300 with height AT_MOST 500 takes this branch and yields
            // 300 by 300; an UNSPECIFIED height also lands here.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec)
        }
    }
}
