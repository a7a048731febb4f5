package app.ralnelio

import android.content.res.Resources

/** Size of the device screen in pixels. */
object ScreenSize {
    class Size(val width: Float, val height: Float)

    val size: Size
        get() {
            val metrics = Resources.getSystem().displayMetrics
            return Size(metrics.widthPixels.toFloat(), metrics.heightPixels.toFloat())
        }
}
