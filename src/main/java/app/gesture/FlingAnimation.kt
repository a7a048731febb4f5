package app.gesture

import android.graphics.Matrix
import android.widget.OverScroller
import jp.co.elsadex.imagepickerlibrary.compopnent.ZoomableImageView

/**
 * A fling of a zoomed image: an OverScroller runs from the current translation with the fling
 * velocity, bounded so the image edges stay inside the view, and every animation frame moves the
 * image matrix by the scroller's step. Posted with postOnAnimation; it re-posts itself until the
 * scroller finishes.
 */
class FlingAnimation(
    @JvmField val zoomableView: ZoomableImageView,
    velocityX: Int,
    velocityY: Int,
) : Runnable {
    /** The view being flung (the same as [zoomableView]). */
    val imageView: ZoomableImageView get() = zoomableView

    val scroller: OverScroller? = OverScroller(zoomableView.context)

    private var currX: Int
    private var currY: Int

    init {
        ZoomableImageView.setState(zoomableView, ScaleState.FLING)
        val values = FloatArray(9)
        zoomableView.zoomMatrix.getValues(values)
        val startX = values[Matrix.MTRANS_X].toInt()
        val startY = values[Matrix.MTRANS_Y].toInt()
        val imageWidth = ZoomableImageView.getImageWidth(zoomableView)
        val imageHeight = ZoomableImageView.getImageHeight(zoomableView)
        // An image wider than the view can move between the two edge positions; a narrower one
        // keeps its position on that axis.
        val minX: Int
        val maxX: Int
        if (imageWidth > zoomableView.viewWidth) {
            minX = (zoomableView.viewWidth - imageWidth).toInt()
            maxX = 0
        } else {
            minX = startX
            maxX = startX
        }
        val minY: Int
        val maxY: Int
        if (imageHeight > zoomableView.viewHeight) {
            minY = (zoomableView.viewHeight - imageHeight).toInt()
            maxY = 0
        } else {
            minY = startY
            maxY = startY
        }
        scroller!!.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY)
        currX = startX
        currY = startY
    }

    override fun run() {
        val s = scroller ?: return
        if (s.isFinished) {
            ZoomableImageView.setState(zoomableView, ScaleState.NONE)
            return
        }
        if (s.computeScrollOffset()) {
            val newX = s.currX
            val newY = s.currY
            zoomableView.zoomMatrix.postTranslate((newX - currX).toFloat(), (newY - currY).toFloat())
            currX = newX
            currY = newY
            zoomableView.fixTranslation()
            zoomableView.imageMatrix = zoomableView.zoomMatrix
            zoomableView.postOnAnimation(this)
        } else {
            ZoomableImageView.setState(zoomableView, ScaleState.NONE)
        }
    }
}
