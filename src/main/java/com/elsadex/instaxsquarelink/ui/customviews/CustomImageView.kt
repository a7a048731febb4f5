/*
 * A FrameLayout that hosts a uCrop image view for one photo, with edit layers stacked above it,
 * and maps its rotation and zoom to 0–100 seekbar values. initViews inflates the child layout,
 * binds its views and adds three full-size layers; reset and startCropping tear everything down
 * and rebuild through it, so any child reference is only valid until the next rebuild. Loading,
 * cropping and saving all go through cropView, which also carries a colour filter built from a
 * base matrix and an optional filter matrix. The companion flattens the wrapper's overlay layouts
 * onto a finished bitmap.
 */
package com.elsadex.instaxsquarelink.ui.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.graphics.createBitmap
import androidx.core.graphics.scale
import views.ViewLookup as UiUtils
import app.attrs.AttrResourceIds
import app.colorpicker.LayoutCallback
import app.crop.ClickAction
import app.crop.CropCompressCallback
import app.crop.CropControls
import app.crop.CropLoadListener
import app.crop.resetCropImageView
import app.crop.CustomImageTouchListener
import app.crop.DispatchAction
import app.crop.FilterCallback
import app.crop.ProgressListener
import app.crop.ViewAction
import app.dispatch.ComponentHelper
import com.elsadex.instaxsquarelink.R
import com.dordato.text_editor.texteditor.components.GuidelineView
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.UCropView
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

class CustomImageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Assigned only in initViews, after all six required child views are found; touching it before
     * then throws.
     */
    private lateinit var binding: ComponentHelper

    // Tag value read from the styled attributes
    var tagValue = DEFAULT_TAG
        private set
    /**
     * Bumped by each startCropping so every crop session writes to its own temp file; reset puts
     * it back to 0, so file names repeat afterwards.
     */
    private var tempCounter = 0
    /**
     * Output destination passed with every setImageUri call; stays null until startCropping builds
     * it.
     */
    private var tempUri: Uri? = null
    var sourceUri: Uri? = null
    /**
     * Points at the ucrop_view inside the current inflated layout; reset nulls it and initViews
     * sets it again.
     */
    var cropView: UCropView? = null
        private set

    var stateHolder : FilterCallback? = null
    var progressListener: CropControls? = null
    internal var closeSelectionListener: OnClickListener? = null
    internal var imageClickListener: OnClickListener? = null
    internal var placeHolderTouchListener: OnClickListener? = null
    private lateinit var textHolderLayout: RelativeLayout
    private lateinit var imageMagnifierHolder: RelativeLayout
    private lateinit var textEditGuidelineView: GuidelineView

    internal var imageTouchBlocked: Boolean = false

    /**
     * Zoom baseline for zoomTo and getCurrentScaling. zoomTo captures it on its first call after a
     * load, and loadImage and reset clear it.
     */
    internal var initialScale: Float? = null
    /**
     * filterMatrix sits on top of baseColourMatrix: the applied matrix is base then filter, or
     * whichever of the two is present.
     */
    internal var filterMatrix: ColorMatrix? = null
    internal var baseColourMatrix: ColorMatrix? = null

    internal val animDuration: Long = 200

    private var startTime: Long = SystemClock.elapsedRealtime()

    companion object {
        const val DEFAULT_TAG = 0

        // The bitmap comes first, then the text, icon and, when asked for, QR layers on top in
        // that order. Each layer is rendered at its measured size and stretched to the bitmap
        // size; a 540x540 layer over a 1080x1080 bitmap is scaled by two. A layer with no children
        // is skipped.
        fun captureWithOverlays(imageViewWrapper: WeldevikCardView, bitmap: Bitmap, isQRRequired: Boolean): Bitmap {
            val resultBitmap = createBitmap(bitmap.width, bitmap.height)
            val canvas = Canvas(resultBitmap)

            val paint = Paint().apply {
                isAntiAlias = true
                isFilterBitmap = true
                isDither = true
            }
            canvas.drawBitmap(bitmap, 0f, 0f, paint)

            // Draw the overlay if it has children
            if (imageViewWrapper.textContainerLayout.childCount > 0) {
                val overlayRawBitmap = createBitmap(imageViewWrapper.textContainerLayout.measuredWidth, imageViewWrapper.textContainerLayout.measuredHeight)
                val overlayCanvas = Canvas(overlayRawBitmap)
                // Laying the container out at the origin makes draw paint it from the overlay
                // bitmap's top-left corner. This relies on the layout having been measured
                // beforehand.
                imageViewWrapper.textContainerLayout.layout(0, 0, imageViewWrapper.textContainerLayout.measuredWidth, imageViewWrapper.textContainerLayout.measuredHeight)
                imageViewWrapper.textContainerLayout.draw(overlayCanvas)
                // Scale overlay to match 'bitmap' size
                val scaledOverlay = overlayRawBitmap.scale(bitmap.width, bitmap.height)
                canvas.drawBitmap(scaledOverlay, 0f, 0f, paint)
            }

            if (imageViewWrapper.fGIconsLayout.childCount > 0) {
                val overlayRawBitmap = createBitmap(imageViewWrapper.fGIconsLayout.measuredWidth, imageViewWrapper.fGIconsLayout.measuredHeight)
                val overlayCanvas = Canvas(overlayRawBitmap)
                imageViewWrapper.fGIconsLayout.layout(0, 0, imageViewWrapper.fGIconsLayout.measuredWidth, imageViewWrapper.fGIconsLayout.measuredHeight)
                imageViewWrapper.fGIconsLayout.draw(overlayCanvas)
                // Scale overlay to match 'bitmap' size
                val scaledOverlay = overlayRawBitmap.scale(bitmap.width, bitmap.height)
                canvas.drawBitmap(scaledOverlay, 0f, 0f, paint)
            }
            if (isQRRequired && imageViewWrapper.qRCodeViewHolder.childCount > 0) {
                val overlayRawBitmap = createBitmap(imageViewWrapper.qRCodeViewHolder.measuredWidth, imageViewWrapper.qRCodeViewHolder.measuredHeight)
                val overlayCanvas = Canvas(overlayRawBitmap)
                imageViewWrapper.qRCodeViewHolder.layout(0, 0, imageViewWrapper.qRCodeViewHolder.measuredWidth, imageViewWrapper.qRCodeViewHolder.measuredHeight)
                imageViewWrapper.qRCodeViewHolder.draw(overlayCanvas)
                // Scale overlay to match 'bitmap' size
                val scaledOverlay = overlayRawBitmap.scale(bitmap.width, bitmap.height)
                canvas.drawBitmap(scaledOverlay, 0f, 0f, paint)
            }
            return resultBitmap
        }
    }

    /**
     * Reads attribute index 0, falling back to the current tagValue, then builds the child views.
     * The Int overload of setTag below receives it, so it lands in tagValue and not in View's tag.
     */
    init {
        // Obtain attributes from the custom view
        val a = context.obtainStyledAttributes(attrs, AttrResourceIds.BADGE_ATTRS, 0, 0)
        // Initialize with the attributes
        setTag(a.getInteger(0, tagValue))
        // Recycle the TypedArray
        a.recycle()
        initViews()
    }

    /**
     * Property initializers run in declaration order, so this is created after the init block.
     * Only loadImage and startCropping use it, never the initViews call made during construction.
     */
    private val transformListener = CropLoadListener(this)

    /**
     * Each call makes fresh holders that only the new listener sees. initViews calls this on every
     * rebuild, so touch state never carries over from an older crop view.
     */
    fun attachTouchListener() {
        // State shared with the touch listener
        val touchDownTime = Ref.LongRef()
        val touchDownX = Ref.FloatRef()
        val touchDownY = Ref.FloatRef()

        cropView?.cropImageView?.setOnTouchListener(CustomImageTouchListener(this@CustomImageView,touchDownTime,touchDownX,touchDownY))
    }

    fun loadImage(fileUri: Uri, ucrop: Boolean) {
        sourceUri = fileUri
        if (ucrop) {
            cropView?.let {
                // Read before resetCropImageView and written back after it, so the current crop
                // ratio survives the reset.
                val existingRatio =  it.cropImageView.targetAspectRatio
                it.resetCropImageView()
                it.cropImageView.setTransformImageListener(transformListener)
                it.cropImageView.targetAspectRatio = existingRatio
                it.cropImageView.setImageUri(fileUri, tempUri)
                // Posts ViewAction 200 ms later on the main thread, after the new image has been
                // handed to the crop view.
                Handler(Looper.getMainLooper()).postDelayed(ViewAction(this, 0), 200)
            }
            initialScale = null
            filterMatrix = null
            // With baseColourMatrix still set, this call applies the old base matrix. That is why
            // clearColorFilter runs below, after the base is nulled, and removes every colour
            // filter.
            setFilter(null);
            baseColourMatrix = null
            cropView?.let {
                it.cropImageView.clearColorFilter()
                it.cropImageView.zoomOutImage(it.cropImageView.minScale)
            }
            // Progress 50 maps to a target angle of 0, so this undoes whatever rotation is
            // current.
            rotateTo(50, false)
        } else {
            cropView?.let {
                it.cropImageView?.setImageUri(fileUri, tempUri)
            }
        }
    }

    // JPEG at quality 80, otherwise lossless PNG
    fun cropAndSave(callback: ProgressListener, isJpeg: Boolean, callbackFlag: Boolean) {
        var format = Bitmap.CompressFormat.PNG
        val quality: Int
        if (isJpeg) {
            format = Bitmap.CompressFormat.JPEG
            quality = 80
        } else {
            quality = 100
        }
        // Nothing is saved and the callback never runs when cropView is null.
        cropView?.cropImageView?.cropAndSaveImage(format, quality, CropCompressCallback().apply {
            view = this@CustomImageView
            this.isJpeg = isJpeg
            this.callback = callback
            this.callbackFlag = callbackFlag
        })
    }

    /**
     * The lookups are nested, and missingId always holds the ID being looked up, so the exception
     * at the end names the first view that was not found. This method does not remove existing
     * children, so callers that rebuild clear the view first.
     */
    fun initViews() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent; addView below attaches it with the FrameLayout's default
        // parameters.
        val view = inflater.inflate(R.layout.component_helper, null, false)
        var missingId = R.id.secondary
        val secondaryView = UiUtils.findChildViewById(R.id.secondary, view) as ImageView?
        if (secondaryView != null) {
            missingId = R.id.primary
            val matchParentId = UiUtils.findChildViewById(R.id.primary, view) as RelativeLayout?
            if (matchParentId != null) {
                missingId = R.id.holder
                val marginModifierView = UiUtils.findChildViewById(R.id.holder, view) as FrameLayout?
                if (marginModifierView != null) {
                    missingId = R.id.middle
                    val resizableView = UiUtils.findChildViewById(R.id.middle, view) as ImageView?
                    if (resizableView != null) {
                        missingId = R.id.tertiary
                        val tertiaryView = UiUtils.findChildViewById(R.id.tertiary, view) as Button?
                        if (tertiaryView != null) {
                            missingId = R.id.ucrop_view
                            val holder = UiUtils.findChildViewById(R.id.ucrop_view, view) as UCropView?
                            if (holder != null) {
                                val rootView = view as RelativeLayout
                                val binding =
                                    ComponentHelper(
                                        rootView,
                                        secondaryView,
                                        matchParentId,
                                        resizableView,
                                        tertiaryView,
                                        holder
                                    )
                                this.addView(rootView)
                                this.binding = binding
                                cropView = holder
                                secondaryView.setOnClickListener(ClickAction(this, 0))
                                // Needs binding, so it must stay after the assignment above.
                                setSelection(this.isSelected)
                                // Add Layouts to child views:
                                textHolderLayout = RelativeLayout(this.context)
                                imageMagnifierHolder = RelativeLayout(this.context)
                                textEditGuidelineView = GuidelineView(this.context)
                                val fillParent = FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT
                                )
                                imageMagnifierHolder.layoutParams = fillParent
                                textEditGuidelineView.layoutParams = fillParent
                                textHolderLayout.layoutParams = fillParent
                                // Add order sets drawing order: text at the bottom, then the
                                // magnifier holder, with the guideline view on top.
                                this.addView(textHolderLayout)
                                this.addView(imageMagnifierHolder)
                                this.addView(textEditGuidelineView)
                                // Attach touch listener to the uCropView
                                attachTouchListener()

                                (binding.tertiary as Button).setOnClickListener(ClickAction(this, 1))
                                // Finds the same holder FrameLayout as marginModifierView, now
                                // through this view's hierarchy.
                                val frameLayout = this.findViewById<View>(R.id.holder) as FrameLayout
                                frameLayout.setOnClickListener(ClickAction(this, 2))
                                val onClick = DispatchAction(frameLayout, this, 0)
                                val previewLayout = binding.secondary as ImageView
                                previewLayout.viewTreeObserver.addOnGlobalLayoutListener(LayoutCallback(previewLayout, onClick, 1))
                                cropView?.cropImageView?.setImageToWrapCropBoundsAnimDuration(750)
                                return
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    // Clears the state and rebuilds the child views
    fun reset() {
        // Removes the overlay layers too, so anything held in them is dropped along with the crop
        // view.
        removeAllViews()
        tempCounter = 0
        tempUri = null
        sourceUri = null
        cropView = null
        stateHolder = null
        progressListener = null
        initialScale = null
        filterMatrix = null
        baseColourMatrix = null
        initViews()
    }

    /**
     * Creates filesDir/.Temp when needed and targets tempUCROP<n>.png inside it, then rebuilds the
     * views so the session starts from a new crop view. The crop overlay is hidden and the ratio
     * set before the source image is reloaded. For example, width 1080 and height 1350 give a
     * ratio of 0.8; if either is null the ratio is 1.
     */
    fun startCropping(width : Float?, height : Float?) {
        tempCounter++
        val path = context.filesDir.absolutePath + File.separator + ".Temp"
        val tmpFolder = File(path)
        if (!tmpFolder.exists()) tmpFolder.mkdirs()
        val fileName = "tempUCROP$tempCounter.png"
        tempUri = Uri.fromFile(File(tmpFolder, fileName))
        removeAllViews()
        initViews()
        cropView?.let {
            val overlayView = it.overlayView
            overlayView.setPadding(0, 0, 0, 0)
            overlayView.setShowCropFrame(false)
            overlayView.setShowCropGrid(false)
            overlayView.visibility = View.INVISIBLE
            val cropImageView = it.cropImageView
            cropImageView.setTransformImageListener(transformListener)
            cropImageView.setImageToWrapCropBoundsAnimDuration(animDuration)
            if (null != width && null != height) cropImageView.targetAspectRatio = (width.div(height))
            else cropImageView.targetAspectRatio = 1f
            // Blocks touch and shows the tertiary button; setImageTouchBlocked(false) undoes both.
            setImageTouchBlocked(true)
            sourceUri?.let {
                cropImageView.setImageUri(it, tempUri)
            }
            it.visibility = View.VISIBLE
        }
        val crop = findViewById<View>(R.id.holder)
        // The holder that handles clicks is hidden for the rest of the crop session.
        crop.visibility = View.GONE
    }

    // Maps the rotation to a 0-100 progress value on the Seekbar
    fun getCurrentRotation(): Int {
        val rotateAngle = cropView?.cropImageView?.currentAngle ?: 0f
        // Each progress step is 3.6 degrees: an angle of 0 gives 50 and 90 degrees gives 75. An
        // out-of-range value is still returned but not reported.
        val value = (rotateAngle / (360f / 100f) + 50f).roundToInt()
        // Accepts progress values in the range 0 to 100
        if (value in 0..100) progressListener?.updateRotation(value)
        return value
    }

    // Maps the zoom factor to a 0-100 progress value on the Seekbar
    fun getCurrentScaling(): Int {
        // The step is (max - initial) / 100. With initial 1 and max 5 the step is 0.04, so a
        // current scale of 3 gives 50; toInt truncates the result toward zero.
        val maxScale = cropView?.cropImageView?.maxScale?: 1f
        val initialScale = this@CustomImageView.initialScale?: 1f
        val zoomIncrement = (maxScale - initialScale) / 100f
        val scale = cropView?.let {
            ((it.cropImageView.currentScale - initialScale) / (zoomIncrement))
        }?.toInt()?: 0
        // Accepts progress values in the range 0 to 100
        if (scale in 0..100) progressListener?.updateScaling(scale)
        return scale
    }

    fun getCurrentUri(): Uri? = sourceUri

    /** Empties the cell (collage "remove image"): all state is cleared and the placeholder shows. */
    fun clearImage() = reset()

    /**
     * Fits the crop to a cell of [width] x [height] px (collage relayout); a size not yet measured
     * (0) leaves the ratio unchanged.
     */
    fun setCropAspectRatios(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        cropView?.cropImageView?.let {
            it.targetAspectRatio = width.toFloat() / height
            it.setImageToWrapCropBounds(false)
        }
    }

    fun getImageColorMagnifierHolder(): RelativeLayout = imageMagnifierHolder

    /**
     * Throws if cropView is null.
     */
    fun getImageView(): GestureCropImageView = cropView?.cropImageView!!

    /**
     * Angles up to 180 map to angle/3.6 + 50 and larger ones to angle/3.6 - 50, so 90 gives 75 and
     * 270 gives 25. Unlike getCurrentRotation, this truncates and notifies no listener.
     */
    fun getProgressFromAngle(): Int {
        val rotateAngle = cropView?.cropImageView?.currentAngle ?: 0f
        val rotationValue: Float = when {
            rotateAngle <= 180f ->  (rotateAngle / 3.6f) + 50f
            else ->  (rotateAngle / 3.6f) - 50f
        }
        return rotationValue.toInt()
    }

    // Scale to reapply when the image is reset
    fun getScaleForResetting(): Float {
        // newScale is minScale/current times current, which is minScale in exact arithmetic. So
        // the first branch returns minScale unless float rounding lands just below it, where
        // minScale plus a ratio close to 1 comes back. A negative minScale is treated as 0.
        val imageView = getImageView()
        val currentScale = imageView.currentScale
        val minScale = if (imageView.minScale > 0f) imageView.minScale else 0f
        val scaleFactor = minScale / currentScale
        val newScale = scaleFactor * currentScale
        return when {
            newScale >= imageView.minScale -> minScale
            else -> minScale + (newScale / imageView.minScale)
        }
    }

    fun getTextEditGuideline(): GuidelineView = textEditGuidelineView

    fun getTextEditHolderLayout(): RelativeLayout = textHolderLayout

    /**
     * Both branches equal (newValue - 50) × 3.6 degrees, so 25 targets -90 and 75 targets 90.
     * postRotate takes a relative angle, so the current angle is subtracted to reach the absolute
     * target.
     */
    fun rotateTo(newValue: Int, reset: Boolean) {
        val progressValue = if (newValue < 50) {
            0 - (50 - newValue) * (360f / 100f)
        } else {
            (newValue - 50) * (360f / 100f)
        }
        val rotateAngle = cropView?.cropImageView?.currentAngle ?: 0f
        val rotation = progressValue - rotateAngle
        cropView?.cropImageView?.postRotate(rotation)
        if (reset) wrapCropBounds(true)
    }

    /**
     * Maps progress linearly from initialScale up to maxScale. With initial 1 and max 5, progress
     * 50 asks for scale 3.
     */
    fun zoomTo(newValue: Int) {
        if (initialScale == null) initialScale = cropView?.cropImageView?.currentScale ?: 1f
        val maxScale = cropView?.cropImageView?.maxScale?: 1f
        val initialScale = this@CustomImageView.initialScale?: 1f
        val zoomIncrement = (maxScale - initialScale) / 100f
        val currentScale = zoomIncrement * newValue + initialScale
        cropView?.cropImageView?.zoomInImage(currentScale)
    }

    fun wrapCropBounds(wrap: Boolean) {
        cropView?.cropImageView?.setImageToWrapCropBounds(wrap)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs only when this view is inflated from XML, so binding already exists from init; the
        // crop frame and grid are turned off again here.
        cropView = binding.holder as UCropView?
        cropView?.let {
            val overlayView = it.overlayView
            overlayView.setPadding(0, 0, 0, 0)
            overlayView.setShowCropFrame(false)
            overlayView.setShowCropGrid(false)
        }
    }

    fun setCloseSelectionListener(listener: OnClickListener) {
        closeSelectionListener = listener
    }

    /**
     * Both matrices are copied, so later changes to the caller's matrix do not reach this view.
     * postConcat applies the stored filter after the new base.
     */
    fun setColours(colorFilter: ColorMatrix) {
        baseColourMatrix = ColorMatrix(colorFilter)
        val finalMatrix = ColorMatrix(colorFilter)
        filterMatrix?.let { finalMatrix.postConcat(it) }
        cropView?.cropImageView?.colorFilter = ColorMatrixColorFilter(finalMatrix)
    }

    fun setFilter(colorFilter: ColorMatrix?) {
        filterMatrix = when (colorFilter) {
            null -> null
            else -> ColorMatrix(colorFilter)
        }
        // Both present gives base followed by filter. One present is used alone. Neither present
        // sets a null filter, which removes it.
        val currentFilter = colorFilter?.takeIf { baseColourMatrix != null }?.let { filter ->
            ColorMatrix(baseColourMatrix).apply { postConcat(filter) }
        } ?: colorFilter ?: baseColourMatrix

        cropView?.cropImageView?.colorFilter = currentFilter?.let {
            ColorMatrixColorFilter(it)
        }
    }

    fun setImageClickListener(listener: OnClickListener) {
        imageClickListener = listener
    }

    fun setImageTouchBlocked(isTouchBlocked: Boolean) {
        imageTouchBlocked = isTouchBlocked
        (binding.tertiary as Button).visibility = when (isTouchBlocked) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    fun setPlaceHolderTouchListener(listener: OnClickListener) {
        placeHolderTouchListener = listener
    }

    fun setSelection(newSelectionStatus : Boolean) {
        isSelected = newSelectionStatus
        // The primary layout is visible only while the view is selected.
        if (isSelected) {
            (binding.primary as RelativeLayout).visibility = View.VISIBLE
        } else {
            (binding.primary as RelativeLayout).visibility = View.GONE
        }
    }

    /**
     * An Int argument picks this overload over View.setTag(Object), so the value never reaches the
     * View's own tag.
     */
    fun setTag(value: Int) {
        tagValue = value
    }
}
