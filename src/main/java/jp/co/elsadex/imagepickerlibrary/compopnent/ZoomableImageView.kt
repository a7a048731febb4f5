package jp.co.elsadex.imagepickerlibrary.compopnent

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import app.gesture.FlingAnimation
import app.gesture.ScaleListener
import app.gesture.ScaleState
import app.gesture.TouchListener
import app.textedit.layout.MultiGestureListener

/**
 * An image view that can be pinched, double-tapped and dragged. The image starts fitted to the
 * view (zoom 1) and zooms between [minScale] and [maxScale]; panning stops at the image's edges.
 */
class ZoomableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    val zoomMatrix = Matrix()
    var state = ScaleState.NONE
    var minScale = 1f
    var maxScale = 3f
    /** The current zoom relative to the fitted image. */
    var currentZoom = 1f
    val currentScale: Float get() = currentZoom
    val normalZoom: Float get() = minScale
    val doubleTapZoom: Float get() = maxScale
    var viewWidth = 0f
    var viewHeight = 0f
    /** Size of the image when fitted to the view (zoom 1). */
    var fittedWidth = 0f
    var fittedHeight = 0f
    var flingAnimation: FlingAnimation? = null
    val fling: FlingAnimation? get() = flingAnimation
    val scaleDetector = ScaleGestureDetector(context, ScaleListener(this, 0))
    val gestureDetector = GestureDetector(context, MultiGestureListener(this, 1))
    private val values = FloatArray(9)
    private var fittedImage: Drawable? = null

    init {
        super.setClickable(true)
        scaleType = ScaleType.MATRIX
        setOnTouchListener(TouchListener(this))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        val height = MeasureSpec.getSize(heightMeasureSpec).toFloat()
        if (width == viewWidth && height == viewHeight && drawable === fittedImage && fittedWidth > 0f) return
        viewWidth = width
        viewHeight = height
        fitImageToView()
    }

    /** Fits the whole image into the view, centred, and resets the zoom. */
    fun fitImageToView() {
        val image = drawable ?: return
        val w = image.intrinsicWidth.toFloat()
        val h = image.intrinsicHeight.toFloat()
        if (w <= 0 || h <= 0 || viewWidth <= 0 || viewHeight <= 0) return
        val scale = minOf(viewWidth / w, viewHeight / h)
        fittedWidth = w * scale
        fittedHeight = h * scale
        zoomMatrix.setScale(scale, scale)
        zoomMatrix.postTranslate((viewWidth - fittedWidth) / 2, (viewHeight - fittedHeight) / 2)
        currentZoom = 1f
        fittedImage = image
        imageMatrix = zoomMatrix
    }

    /** Keeps the image from being dragged past its edges. */
    fun fixTranslation() {
        zoomMatrix.getValues(values)
        val fixX = fixTrans(values[Matrix.MTRANS_X], viewWidth, getImageWidth(this))
        val fixY = fixTrans(values[Matrix.MTRANS_Y], viewHeight, getImageHeight(this))
        if (fixX != 0f || fixY != 0f) zoomMatrix.postTranslate(fixX, fixY)
    }

    private fun fixTrans(trans: Float, viewSize: Float, contentSize: Float): Float {
        val (min, max) = if (contentSize <= viewSize) 0f to viewSize - contentSize else viewSize - contentSize to 0f
        return when {
            trans < min -> min - trans
            trans > max -> max - trans
            else -> 0f
        }
    }

    companion object {
        @JvmStatic
        fun setState(view: ZoomableImageView, state: ScaleState) {
            view.state = state
        }

        @JvmStatic
        fun getImageWidth(view: ZoomableImageView): Float = view.fittedWidth * view.currentZoom

        @JvmStatic
        fun getImageHeight(view: ZoomableImageView): Float = view.fittedHeight * view.currentZoom

        /**
         * Zooms by [deltaScale] around the focus point. The zoom stays within min..max; with
         * [stretchImageToSuper] it may go a quarter beyond both while a gesture is running.
         */
        @JvmStatic
        fun scaleImage(view: ZoomableImageView, deltaScale: Float, focusX: Float, focusY: Float, stretchImageToSuper: Boolean) {
            val lower = if (stretchImageToSuper) view.minScale * 0.75f else view.minScale
            val upper = if (stretchImageToSuper) view.maxScale * 1.25f else view.maxScale
            val original = view.currentZoom
            var delta = deltaScale
            view.currentZoom *= deltaScale
            if (view.currentZoom > upper) {
                view.currentZoom = upper
                delta = upper / original
            } else if (view.currentZoom < lower) {
                view.currentZoom = lower
                delta = lower / original
            }
            view.zoomMatrix.postScale(delta, delta, focusX, focusY)
            view.fixTranslation()
            view.imageMatrix = view.zoomMatrix
        }
    }
}
