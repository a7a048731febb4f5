/*
 * Draws a crop frame over its area from four corner points, each wrapped in a CropOverlayHelper
 * handle, while a scale detector and a gesture detector both receive every touch. On the first
 * size change the frame is placed in the middle of the view, the draggable bounds are fixed and
 * cropViewCallback is told; croppableRect throws until then because bounds is still null. Each
 * draw paints the frame, each handle in the style its handleRadius selects, and a target icon at
 * the centre of the rectangle getCropRect reports.
 */
package jp.co.elsadex.fontgenic.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import app.crop2.CropListener
import app.crop2.CropOverlayHelper
import app.gesture.ScaleListener
import app.textedit.layout.MultiGestureListener
import jp.co.elsadex.fontgenic.R
import kotlin.math.max
import kotlin.math.min

class CropView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    // handle coord box
    val corners = Array(4) { Point() }

    // crop/trim handles
    val handles: ArrayList<CropOverlayHelper> = arrayListOf()

    private val scaleDetector: ScaleGestureDetector
    private val gestureDetector: GestureDetector


    var activeHandle: CropOverlayHelper? = null

    private var bounds: Rect? = null

    /** The area the frame may be dragged in: the whole view, known after the first layout. */
    val croppableRect: Rect get() = bounds!!
    /**
     * Set after the first onSizeChanged, so later size changes leave the frame and bounds where
     * they were.
     */
    private var initialized = false

    // view width
    private var viewWidth = 0

    val borderPaint: Paint = Paint()

    // fill color for circle handle
    val centerColorPaint: Paint = Paint()

    // target icon
    private val targetIcon: Bitmap
    private val targetRect = RectF()

    // target icon radius
    private var targetHalfSize = 1f

    var cropViewCallback: CropListener? = null

    // size of the circle handle
    private var handleRadius = 14f

    // trim border width
    private var borderWidth = 1f

    /**
     * Given in dp and converted to pixels once in init; 100 at density 3 becomes 300.
     */
    var minWidth = 100
    var minHeight = 100

    // Smallest side the crop rectangle may have (the minimum width and height are the same).
    val minSize: Int get() = minWidth

    val minAspect = 1f

    init {
        val scaleListener = ScaleListener(this, 2)
        val multiGestureListener = MultiGestureListener(this, 5)

        // resolution
        val density = resources.displayMetrics.density
        // Sizes are in dp and are scaled to pixels here.
        handleRadius *= density
        borderWidth *= density
        minWidth = (minWidth * density).toInt()
        minHeight = (minHeight * density).toInt()


        // scale listener and gesture listener
        scaleDetector = ScaleGestureDetector(context, scaleListener)
        gestureDetector = GestureDetector(context, multiGestureListener)

        // trim border line setting
        borderPaint.isAntiAlias = true
        borderPaint.isDither = true
        borderPaint.strokeJoin = Paint.Join.MITER
        borderPaint.style = Paint.Style.STROKE
        borderPaint.color = Color.WHITE
        borderPaint.strokeWidth = borderWidth

        // fill for the circle handles
        centerColorPaint.style = Paint.Style.FILL
        centerColorPaint.color = Color.WHITE


        // target icon configurations
        targetIcon = BitmapFactory.decodeResource(this.resources, R.drawable.target)
        targetHalfSize = (targetIcon.width / 2f)

        val canvas = Canvas()

        // make the view focusable
        isFocusable = true

        // The handles are built after the density scaling, so each gets its radius in pixels, and
        // each receives the same Point object held at that index of corners.
        handles.add(CropOverlayHelper(this, 0, handleRadius, corners[0]))
        handles.add(CropOverlayHelper(this, 1, handleRadius, corners[1]))
        handles.add(CropOverlayHelper(this, 2, handleRadius, corners[2]))
        handles.add(CropOverlayHelper(this, 3, handleRadius, corners[3]))
    }

    /**
     * Left and right come from corners 0 and 1, top and bottom from corners 0 and 3, ordered with
     * min and max so the result is valid whichever corner holds the smaller value; corner 2 is not
     * read. The default 1080x1920 layout gives (216, 640, 864, 1280).
     */
    fun getCropRect(): Rect {
        return Rect(
            // left
            min(corners[0].x, corners[1].x),
            // top
            min(corners[0].y, corners[3].y),
            // right
            max(corners[0].x, corners[1].x),
            // bottom
            max(corners[0].y, corners[3].y)
        )
    }


    /**
     * The frame is stroked from corner 0 to corner 2, while getCropRect reads corners 1 and 3, so
     * the two match only while the corners stay in rectangle form.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // frame
        canvas.drawRect(
            corners[0].x.toFloat(),
            corners[0].y.toFloat(),
            corners[2].x.toFloat(),
            corners[2].y.toFloat(),
            borderPaint
        )

        // corner handles
        for (handle in handles) {
            // handleRadius acts as a style selector here: 1 gives a filled circle of radius zoom
            // with a strokePaint outline, 2 gives the trimIcon bitmap, and any other value draws
            // nothing for that handle.
            if (handle.handleRadius == 1) {
                val fillColor = handle.cropView.borderPaint.color
                handle.fillPaint.color = fillColor

                // The fill uses the view's centerColorPaint, which setCenterColor changes, and the
                // outline is drawn second so it stays on top.
                canvas.drawCircle(
                    handle.center.x.toFloat(),
                    handle.center.y.toFloat(),
                    handle.zoom,
                    handle.cropView.centerColorPaint
                )

                canvas.drawCircle(
                    handle.center.x.toFloat(),
                    handle.center.y.toFloat(),
                    handle.zoom,
                    handle.strokePaint
                )
            } else if (handle.handleRadius == 2) {
                // The icon fills a square of side four times zoom centred on the handle; a zoom of
                // 10 gives a 40 px square.
                val half = handle.zoom * 2

                val dstRect = RectF(
                    handle.center.x - half.toFloat(),
                    handle.center.y - half.toFloat(),
                    handle.center.x + half.toFloat(),
                    handle.center.y + half.toFloat()
                )

                canvas.drawBitmap(handle.trimIcon, null, dstRect, handle.fillPaint)
            }
        }

        // draw the target icon at the center of the crop rect
        val cropRect = getCropRect()
        // The icon is drawn as a square as wide as the bitmap about the frame centre; a 48 px icon
        // on the default frame centred at (540, 960) covers 516..564 by 936..984.
        targetRect.set(
            cropRect.centerX() - targetHalfSize, cropRect.centerY() - targetHalfSize,
            cropRect.centerX() + targetHalfSize, cropRect.centerY() + targetHalfSize
        )
        canvas.drawBitmap(targetIcon, null, targetRect, null)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Runs once: bounds becomes the whole view and the corners are set clockwise from top
        // left, spanning the middle three fifths of the width and the middle third of the height;
        // 1080x1920 gives (216,640), (864,640), (864,1280), (216,1280).
        if (!initialized) {
            bounds = Rect(0, 0, w, h)

            viewWidth = width
            val viewHeight = height

            val corner0 = corners[0]
            val corner1 = corners[1]
            val corner2 = corners[2]
            val corner3 = corners[3]

            corner0.x = viewWidth / 5
            corner0.y = viewHeight / 3
            // Division comes first, so 1080/5*4 is 216*4 = 864, and widths not divisible by 5
            // round down before multiplying.
            corner1.x = viewWidth / 5 * 4
            corner1.y = corner0.y
            corner2.x = corner1.x
            corner2.y = viewHeight / 3 * 2
            corner3.x = corner0.x
            corner3.y = corner2.y


            // The callback fires before initialized is set, and only if a listener was assigned
            // before the first layout; one assigned later is never called.
            cropViewCallback?.onInitialized()

            initialized = true
        }
    }

    /**
     * Both detectors are called before the result is checked, so neither is skipped when the other
     * consumes the event; the base View handling is used only when neither reports the event
     * handled.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val scaleHandled = scaleDetector.onTouchEvent(event)
        val gestureHandled = gestureDetector.onTouchEvent(event)

        super.performClick()

        return if (gestureHandled || scaleHandled) true else super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * Changes only the fill of circle-style handles, not their outline, and requests a redraw.
     */
    fun setCenterColor(color: Int) {
        centerColorPaint.color = color
        invalidate()
    }

}
