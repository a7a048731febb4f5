/*
 * Shows the bitmap of a bound StampEditor through a transform matrix and lets the user either
 * erase parts of that bitmap or move, scale and rotate it. bindEditor must run before the first
 * layout and draw: it links view and editor both ways, seeds the stamp rectangle from the editor's
 * crop rectangle and fits the stamp into the parent, and later code reads the editor with !!.
 * Touches are routed by the editor's mode: in one state they record an erase point that onDraw
 * then clears from the bitmap, otherwise they go to handleMatrixTouch. When a stroke or gesture
 * ends with a real change, a ModeStep is pushed onto the editor's history and its change listener
 * is called.
 */
package jp.co.elsadex.fontgenic.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.edit.ModeStep
import app.editor2.StampEditor
import app.ar.tools.StateMapper
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class StampEditView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    // stamp editor
    private var stampEditor: StampEditor? = null

    // stamp box
    private val stampCorners: Array<Point> = Array(4) { Point() }
    /**
     * Maps bitmap pixels to view pixels; during a gesture it runs ahead of the editor's
     * stampTransform until a finger lifts and the change is committed.
     */
    var transform = Matrix()

    /**
     * Snapshot taken at gesture start; every move rebuilds transform from it, so offsets are
     * absolute and errors do not build up between moves.
     */
    private val startMatrix = Matrix()
    private val downPoint = Point()
    private val midPoint = PointF()

    private var startDistance = 1.0
    private var startAngle = 0.0
    /**
     * Non-null only from a second finger going down until the gesture ends; its presence turns on
     * rotation in the move handler.
     */
    private var startPointers: FloatArray? = null

    private var touchMode = TOUCH_NONE

    /**
     * Written by onDraw from the current transform and read by the erase step in the same draw.
     */
    private var rotation = 0f
    private var scale = 0f

    private var erasePoint: PointF? = null

    /**
     * Half the side of the erase square in view pixels: the editor's size entry at scaleFactor
     * times density, so a size of 10 at density 3 gives 30 px.
     */
    private val eraseRadius: Float
        get() {
            return stampEditor!!.sizes[stampEditor!!.scaleFactor] * density
        }

    /**
     * Converted from dp in init; at density 3 it becomes -210 px.
     */
    private var eraseOffsetY = -70

    // screen density
    private var density = 1f

    private var erasePointPaint: Paint = Paint()
    private var erasePaint: Paint = Paint()


    init {
        setFocusable(true)

        // brush point preview
        erasePointPaint.isAntiAlias = true
        erasePointPaint.isDither = true
        erasePointPaint.style = Paint.Style.FILL
        erasePointPaint.color = Color.parseColor("#ffffff")

        // transparent brush for stamp editor
        erasePaint.isAntiAlias = true
        erasePaint.isDither = true
        // CLEAR makes every pixel the square covers transparent, whatever colour the paint holds.
        erasePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        erasePaint.color = Color.TRANSPARENT
        erasePaint.style = Paint.Style.FILL

        // screen density
        density = resources.displayMetrics.density
        // The brush sits 70 dp above the touch point, scaled by the screen density.
        eraseOffsetY = (eraseOffsetY * density).toInt()
    }

    /**
     * Both accessors treat the corners as top-left, top-right, bottom-right, bottom-left; the
     * getter reads only corners 0, 1 and 3.
     */
    private var stampRect: Rect
        get() {
            return Rect(
                // left
                min(stampCorners[0].x, stampCorners[1].x),
                // top
                min(stampCorners[0].y, stampCorners[3].y),
                // right
                max(stampCorners[0].x, stampCorners[1].x),
                // bottom
                max(stampCorners[0].y, stampCorners[3].y)
            )
        }
        set(stampRect) {
            stampCorners[0].x = stampRect.left
            stampCorners[0].y = stampRect.top
            stampCorners[1].x = stampRect.right
            stampCorners[1].y = stampRect.top
            stampCorners[2].x = stampRect.right
            stampCorners[2].y = stampRect.bottom
            stampCorners[3].x = stampRect.left
            stampCorners[3].y = stampRect.bottom
        }


    /**
     * One finger drags; a second finger at least 10 px from the first switches to combined scaling
     * and rotation about their midpoint. Lifting any finger commits and ends the gesture, so a
     * finger still down moves nothing until a new ACTION_DOWN.
     */
    private fun handleMatrixTouch(event: MotionEvent) {
        val action = event.action
        val currentX = event.x.toInt()
        val currentY = event.y.toInt()

        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                startMatrix.set(transform)
                // Kotlin turns this index assignment into Point.set(x, y), storing the drag
                // origin.
                downPoint[currentX] = currentY
                // TOUCH_SCALE is the mode the move branch treats as a plain drag.
                touchMode = TOUCH_SCALE
                startPointers = null
            }

            MotionEvent.ACTION_MOVE -> if (touchMode == TOUCH_SCALE) {
                transform.set(startMatrix)

                // A finger moved from (100,100) to (130,80) shifts the stamp by (30,-20) from
                // where it stood at the down event.
                val dx = event.x - downPoint.x
                val dy = event.y - downPoint.y

                transform.postTranslate(dx, dy)
                invalidate()
            } else if (touchMode == TOUCH_ZOOM_ROTATION) {
                transform.set(startMatrix)
                val dist = spacing(event)


                // scale
                if (dist > 10f) {
                    // Current spacing over the spacing at the second touch: 300 px now over 200 px
                    // then scales by 1.5 about the starting midpoint; spacings of 10 px or less
                    // skip scaling for this move.
                    val scale = dist / startDistance
                    transform.postScale(scale.toFloat(), scale.toFloat(), midPoint.x, midPoint.y)
                }

                // rotation
                if (startPointers != null) {
                    // The angle of the line from pointer 1 to pointer 0, in degrees, is compared
                    // with the start angle; going from 0 to 30 rotates the stamp 30 degrees about
                    // the same midpoint.
                    val deltaRotation = event.getX(0) - event.getX(1)
                    val nowAngle = atan2((event.getY(0) - event.getY(1)).toDouble(), deltaRotation.toDouble())
                    var diff = Math.toDegrees(nowAngle) - startAngle
                    transform.postRotate(diff.toFloat(), midPoint.x, midPoint.y)
                }

                invalidate()
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // Fingers 10 px apart or closer keep the drag mode, but the start angle and
                // startPointers are still recorded.
                startDistance = spacing(event)
                if (startDistance > 10f) {
                    startMatrix.set(transform)

                    val x = event.getX(0) + event.getX(1)
                    val y = event.getY(0) + event.getY(1)
                    // Index assignment calls PointF.set, storing the two-finger midpoint as the
                    // pivot.
                    midPoint[x / 2] = y / 2
                    touchMode = TOUCH_ZOOM_ROTATION
                }

                startPointers =
                    floatArrayOf(event.getX(0), event.getX(1), event.getY(0), event.getY(1))

                val deltaRotation = event.getX(0) - event.getX(1)
                val nowAngle = atan2((event.getY(0) - event.getY(1)).toDouble(), deltaRotation.toDouble())
                startAngle = Math.toDegrees(nowAngle)
            }

            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP -> {
                // Runs on each finger lift, so a two-finger gesture commits when the first finger
                // leaves; the final ACTION_UP then finds transform equal to stampTransform and
                // pushes nothing more.
                if (stampEditor != null) {
                    val newImage = Matrix(transform)

                    // Matrix equality compares the nine values, so a tap that moves nothing adds
                    // no history step.
                    if (newImage != stampEditor!!.stampTransform) {
                        stampEditor!!.stampTransform = newImage

                        // The step holds copies of the bitmap and the matrix, so later erasing or
                        // moving does not alter what it stores.
                        val oldImage =
                            stampEditor!!.stampImage.copy(stampEditor!!.stampImage.config, true)
                        val newFuckingImage = Matrix(newImage)

                        val modeStep = ModeStep(oldImage, newFuckingImage, 1)
                        stampEditor!!.history.push(modeStep)


                        if (stampEditor!!.changeListener != null) {
                            stampEditor!!.changeListener!!.onStampChanged()
                        }
                    }
                }

                touchMode = TOUCH_NONE
                startPointers = null
            }
        }
    }

    /**
     * Scales the bitmap so its width equals stampRect's width, then centres a box of stampRect's
     * size in the parent, raised by 2.5% of the parent height; a 600x600 rect, a 300 px wide
     * bitmap and a 1080x1920 parent give scale 2 and offset (240, 612). The translation is applied
     * after scaling, so it is in view pixels. Needs a bound editor and a ConstraintLayout parent.
     */
    private fun fitStampToView() {
        val matrix = Matrix()
        val stampRect = this.stampRect

        val padding = stampRect.width() / stampEditor!!.stampImage!!.width.toFloat()
        matrix.postScale(padding, padding)

        val widthPadding = (parent as ConstraintLayout).width
        val heightPadding = (parent as ConstraintLayout).height

        val widthOffset = (widthPadding - stampRect.width()) / 2f
        val heightOffset = (heightPadding - stampRect.height()) / 2f - heightPadding * 0.025f

        matrix.postTranslate(widthOffset, heightOffset)
        transform = matrix

        if (stampEditor != null) {
            stampEditor!!.pendingTransform = Matrix(transform)
            stampEditor!!.stampTransform = Matrix(stampEditor!!.pendingTransform)
        }
    }

    /**
     * Drops any uncommitted change by copying the editor's saved transform back into transform.
     */
    fun resetMatrix() {
        transform = Matrix(stampEditor?.stampTransform)
        invalidate()
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The bitmap is drawn before this frame's erase step, so a square cleared below shows on
        // the next draw, which each touch event requests.
        canvas.drawBitmap(stampEditor!!.stampImage!!, transform, null)


        val matrixValues = FloatArray(9)
        transform.getValues(matrixValues)

        // variables for the translation, scale, and rotation
        val transX = matrixValues[Matrix.MTRANS_X]
        val transY = matrixValues[Matrix.MTRANS_Y]

        val scaleX = matrixValues[Matrix.MSCALE_X]
        val skewY = matrixValues[Matrix.MSKEW_Y]
        // The length of the transformed x axis, so a 2x scale gives 2 at any rotation.
        this.scale = sqrt(scaleX * scaleX + skewY * skewY)

        rotation = Math.round(atan2(matrixValues[Matrix.MSKEW_X].toDouble(), scaleX.toDouble()) * (180 / Math.PI)).toFloat()

        var width = (stampEditor!!.stampImage?.width)!!
        var height = (stampEditor!!.stampImage?.height)!!

        // Built from the translation and the unrotated bitmap size times scale, so the corners
        // follow the stamp on every draw; a 300x200 bitmap at scale 2 placed at (240,612) gives
        // (240, 612, 840, 1012).
        stampRect = Rect(
            transX.toInt(),
            transY.toInt(),
            (transX + (width * this.scale)).toInt(),
            (transY + (height * this.scale)).toInt()
        )


        // draw a brush point before editing the bitmap
        val mode = if (stampEditor != null) stampEditor!!.mode else 0
        val erasePoint = this.erasePoint

        // Erasing happens only while the mode maps to state 1 and a finger is down, since the
        // touch handler clears erasePoint on lift.
        if (mode != 0 && StateMapper.toState(mode) == 1 && erasePoint != null) {
            val paintPoint = PointF(
                erasePoint.x,
                erasePoint.y + eraseOffsetY
            )

            canvas.drawRect(
                paintPoint.x - eraseRadius,
                paintPoint.y - eraseRadius,
                paintPoint.x + eraseRadius,
                paintPoint.y + eraseRadius,
                erasePointPaint
            )


            // This Canvas writes straight into the editor's bitmap, so the stamp itself changes,
            // not just this frame.
            val editCanvas = Canvas(stampEditor!!.stampImage!!)

            // erase the brushed area from the stamp bitmap
            editCanvas.rotate(rotation)

            val stampXOffset = paintPoint.x - stampCorners[0].x
            val stampYOffset = paintPoint.y - stampCorners[0].y

            // View pixels become bitmap pixels by subtracting the stamp's top-left and dividing by
            // scale, and the half-size is divided the same way; brush (300,500), corner (100,100),
            // scale 2 and radius 30 clear 85..115 by 185..215.
            val eraseStampPoint =
                PointF((stampXOffset) / (scale), (stampYOffset) / (scale))

            editCanvas.drawRect(
                eraseStampPoint.x - eraseRadius / scale,
                eraseStampPoint.y - eraseRadius / scale,
                eraseStampPoint.x + eraseRadius / scale,
                eraseStampPoint.y + eraseRadius / scale,
                erasePaint
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Refits on every size change, replacing the current transform with one derived from
        // stampRect.
        fitStampToView()
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no editor the mode is 0, which skips both mode branches.
        val mode = if (stampEditor != null) stampEditor!!.mode else 0


        if (mode != 0) {
            val stampMode = StateMapper.toState(mode)


            // erasing
            if (stampMode == 1) {
                val action = event.action
                val currentX = event.x
                val currentY = event.y
                when (action and MotionEvent.ACTION_MASK) {
                    // Only the first pointer's position is kept, and each event replaces it;
                    // onDraw erases beneath it.
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_DOWN -> {
                        erasePoint = PointF(currentX, currentY)
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                        this.erasePoint = null

                        // sameAs compares size, config and pixels, so a stroke that changed no
                        // pixel leaves the history untouched.
                        if (stampEditor != null) {
                            // compare with the latest history image, or the initial one if there is none
                            if (!stampEditor!!.stampImage.sameAs(
                                    if (stampEditor!!.history.historyIndex > -1)
                                        stampEditor!!.history.history[stampEditor!!.history.historyIndex].getBitmap()
                                    else
                                        stampEditor!!.history.image
                                )
                            ) {
                                // The step stores a copy of the bitmap, so further erasing does
                                // not change it, together with the current saved transform.
                                val newElement =
                                    stampEditor!!.stampImage.copy(
                                        stampEditor!!.stampImage.config,
                                        true
                                    )

                                val newModeStep = ModeStep(
                                    newElement,
                                    stampEditor!!.stampTransform,
                                    0
                                )
                                stampEditor!!.history.push(newModeStep)

                                if (stampEditor!!.changeListener != null) {
                                    stampEditor!!.changeListener!!.onStampChanged()
                                }
                            }
                        }
                    }
                }

                // Called for every event in this mode, so each move triggers the draw that
                // performs the erase.
                invalidate()
                super.performClick()
                return true
            } else if (stampMode == 3) {
                // moving, scaling and rotating
                handleMatrixTouch(event)
                super.performClick()
                return true
            }
        }

        // Reached with no editor, a mode of 0, or a state other than 1 or 3; with an editor, the
        // mode is set to 4 on every such event before the touch is handled as a move, scale or
        // rotate.
        val editor = this.stampEditor
        if (editor != null) {
            editor.setMode(4)
        }

        handleMatrixTouch(event)
        super.performClick()

        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    companion object {
        private const val TOUCH_NONE = 0
        private const val TOUCH_SCALE = 1
        private const val TOUCH_ZOOM_ROTATION = 2
        /**
         * Order matters: stampRect is set from cropRect first because fitStampToView derives the
         * scale and centring from it.
         */
        fun bindEditor(r: StampEditView, stampEditor: StampEditor) {
            r.stampEditor = stampEditor
            stampEditor.editView = r
            r.stampRect = stampEditor.cropRect


            // set the initial position of the stamp
            r.fitStampToView()


            r.invalidate()
        }

        /**
         * Straight-line distance between the first two pointers; pointers at (0,0) and (300,400)
         * are 500 apart. It reads index 1, and callers reach it only while two pointers are down.
         */
        private fun spacing(event: MotionEvent): Double {
            val deltaX = event.getX(0) - event.getX(1).toDouble()
            val deltaY = event.getY(0) - event.getY(1).toDouble()
            return sqrt(deltaX * deltaX + deltaY * deltaY)
        }
    }
}
