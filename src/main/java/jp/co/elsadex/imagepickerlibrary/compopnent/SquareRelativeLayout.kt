package jp.co.elsadex.imagepickerlibrary.compopnent

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class SquareRelativeLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    /**
     * The same spec is passed for both dimensions, so the children are measured and laid out
     * inside a square.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure as a square using the smaller of the two specs
        if (widthMeasureSpec < heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec)
        }
    }
}
