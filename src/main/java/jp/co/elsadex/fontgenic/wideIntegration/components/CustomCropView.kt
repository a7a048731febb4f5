/*
 * A FrameLayout that inflates a layout holding one ImageView and lets the user move that image by
 * editing its image matrix from touch events. When a gesture begins, onTouch copies currentMatrix
 * into savedMatrix. Each later move rebuilds currentMatrix from that copy plus the total
 * translation, or the total scale and rotation, so changes are not compounded event by event.
 * After every event the matrix is pushed to the ImageView and the event is passed to
 * gestureDetector. Setting transformMatrix restores an earlier transform, and croppedImageUri
 * writes what the view currently shows to a PNG.
 */
package jp.co.elsadex.fontgenic.wideIntegration.components

import jp.co.elsadex.fontgenic.wideIntegration.R
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.dialog2.ImageUtils
import app.textedit.layout.MultiGestureListener
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

class CustomCropView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    View.OnTouchListener {
    /**
     * The ImageView from the inflated layout, assigned in init; every matrix change is shown
     * through its imageMatrix.
     */
    val cropView: ImageView
    val currentMatrix = Matrix()
    /**
     * A copy of currentMatrix taken when a finger goes down; moves apply to this copy, not to the
     * running result.
     */
    private val savedMatrix = Matrix()
    val tempMatrix = Matrix()

    private val dragMode = 1
    private val zoomMode = 2
    /**
     * DEFAULT_VALUE means no gesture is active, so ACTION_MOVE leaves the matrix unchanged.
     */
    private var touchMode = DEFAULT_VALUE

    private val startPoint = PointF()
    private val midPoint = PointF()
    /**
     * The finger spacing when the second finger lands; it is the divisor for the zoom scale and is
     * used only when it is above 10.
     */
    private var oldDistance = 1f

    /**
     * A reused buffer for getMatrixScale, so no array is allocated per call.
     */
    private val matrixValues = FloatArray(9)
    private var pointerCoords: FloatArray? = null
    /**
     * The angle in degrees between the two fingers when the second one lands; the rotation applied
     * is measured against it.
     */
    private var baseRotation = 0f
    /** A crop transform of an earlier pass; setting it puts the image back where it was. */
    var transformMatrix: Matrix? = null
        set(value) {
            field = value
            if (value != null) {
                currentMatrix.set(value)
                cropView.imageMatrix = currentMatrix
            }
        }

    var gestureDetector: GestureDetector? = null


    companion object {
        const val DEFAULT_VALUE: Int = 0
        fun getCropView(view: CustomCropView): ImageView {
            return view.cropView
        }

        /**
         * Straight-line distance between pointers 0 and 1, so the event must carry at least two
         * pointers; (0,0) and (30,40) give 50.
         */
        fun spacing(event: MotionEvent): Float {
            val x = event.getX(0) - event.getX(1)
            val y = event.getY(0) - event.getY(1)
            return Math.sqrt((x * x + y * y).toDouble()).toFloat()
        }
    }

    /**
     * Returns the length of the transformed x unit vector, sqrt(MSCALE_X² + MSKEW_Y²), which stays
     * the same under rotation. For a scale of 2 rotated 90°, MSCALE_X is 0 and MSKEW_Y is 2,
     * giving 2.
     */
    fun getMatrixScale(matrix: Matrix): Float {
        matrix.getValues(matrixValues)
        val scaleX = (matrixValues.get(Matrix.MSCALE_X).pow(2)) + (matrixValues.get(Matrix.MSKEW_Y)
            .pow(2))
        return (sqrt(scaleX.toDouble())).toFloat()
    }

    /**
     * Adds value degrees to currentMatrix, pivoting at cropView's x/y plus half its width/height;
     * the halves use integer division.
     */
    fun rotateImage(value: Float) {
        val bounds = cropView.width
        val bounds1 = cropView.height
        val posX = cropView.x + bounds / 2
        val posY = cropView.y + bounds1 / 2
        currentMatrix.postRotate(value, posX, posY)
        cropView.imageMatrix = currentMatrix
    }

    /**
     * Each read rebuilds the drawing cache, copies it into a new bitmap and saves it as temp.png
     * in the temp directory, returning that file's path.
     */
    val croppedImageUri: String
        get() {
        cropView.isDrawingCacheEnabled = true
        cropView.buildDrawingCache()
        val bmap = Bitmap.createBitmap(cropView.drawingCache)
        val tmpDir = ImageUtils.getTempDir(context)
        return ImageUtils.saveBitmap(bmap, tmpDir, "temp.png").path
    }

    val imgMatrix: Matrix
        get() {
        return cropView.getImageMatrix()
    }

    fun setImageSet(isImageSet: Boolean) {
    }

    // One finger drags the image, two fingers scale and rotate it around their midpoint
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Masking strips the pointer-index bits, so ACTION_POINTER_DOWN/UP match whichever finger
        // caused them.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                savedMatrix.set(currentMatrix)
                startPoint[event.x] = event.y
                touchMode = dragMode
                pointerCoords = null
            }

            MotionEvent.ACTION_UP -> {
                touchMode = DEFAULT_VALUE
                pointerCoords = null
            }

            // Lifting either finger of a pinch ends the gesture fully; the finger left down does
            // not drag until a new ACTION_DOWN.
            MotionEvent.ACTION_POINTER_UP -> {
                touchMode = DEFAULT_VALUE
                pointerCoords = null
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                oldDistance = spacing(event)
                // Zoom starts only when the fingers are more than 10 px apart, which keeps the
                // divisor for the scale away from zero.
                if (oldDistance > 10f) {
                    savedMatrix.set(currentMatrix)
                    midPoint[(event.getX(0) + event.getX(1)) / 2] =
                        (event.getY(0) + event.getY(1)) / 2
                    touchMode = zoomMode
                }

                //Angle checks
                pointerCoords = FloatArray(4)
                pointerCoords!![0] = event.getX(0)
                pointerCoords!![1] = event.getX(1)
                pointerCoords!![2] = event.getY(0)
                pointerCoords!![3] = event.getY(1)
                // atan2 of the vector from pointer 1 to pointer 0, in degrees; it is set even when
                // zoom mode did not start.
                baseRotation = Math.toDegrees(
                    atan2(
                        (event.getY(0) - event.getY(1)).toDouble(),
                        (event.getX(0) - event.getX(1)).toDouble()
                    )
                ).toFloat()
            }

            MotionEvent.ACTION_MOVE -> {
                if (touchMode == dragMode) {
                    // Translates by the total movement since ACTION_DOWN: down at (100,100) and
                    // now at (130,90) gives (30,-10) on top of the saved matrix.
                    currentMatrix.set(savedMatrix)
                    this@CustomCropView.currentMatrix.postTranslate(
                        event.x - startPoint.x,
                        event.y - startPoint.y
                    )
                } else if (touchMode == zoomMode) {
                    val currDistance = spacing(event)
                    if (currDistance > 10f) {
                        this@CustomCropView.currentMatrix.set(savedMatrix)
                        // Spacing of 100 at pointer-down and 150 now gives a scale of 1.5 about
                        // the midpoint fixed at pointer-down.
                        val scale = currDistance / oldDistance
                        this@CustomCropView.currentMatrix.postScale(
                            scale,
                            scale,
                            midPoint.x,
                            midPoint.y
                        )

                        val angle = Math.toDegrees(
                            atan2(
                                (event.getY(0) - event.getY(1)).toDouble(),
                                (event.getX(0) - event.getX(1)).toDouble()
                            )
                        ).toFloat()
                        // A base angle of 10° and a current angle of 40° rotate the image by 30°
                        // about the same midpoint, after the scale.
                        this@CustomCropView.currentMatrix.postRotate(
                            angle - baseRotation,
                            midPoint.x,
                            midPoint.y
                        )
                    }
                }
            }
        }

        // Returning true keeps the rest of the event stream coming to this listener.
        cropView.imageMatrix = currentMatrix
        gestureDetector?.onTouchEvent(event)
        return true
    }

    init {
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.CustomCropView, DEFAULT_VALUE, 0)
        a.recycle()
        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.item_custom_cropview_matrix, this)
        cropView = findViewById<View>(R.id.cropImageView) as ImageView
        gestureDetector =
            GestureDetector(getContext(), MultiGestureListener(this, 6))
    }
}
