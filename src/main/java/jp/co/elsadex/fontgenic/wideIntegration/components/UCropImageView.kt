/*
 * A FrameLayout that inflates a layout holding a uCrop UCropView and keeps the state around a
 * crop: the source and output URIs, the rotation, how many crops have been made, the last result
 * and a stored transform. After inflation it clears the overlay's padding and hides its crop frame
 * and grid, so only the image is drawn.
 */
package jp.co.elsadex.fontgenic.wideIntegration.components

import jp.co.elsadex.fontgenic.wideIntegration.R
import android.content.Context
import android.graphics.Matrix
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.camera.CameraCompatHolder
import com.yalantis.ucrop.view.UCropView

class UCropImageView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    var cropView: UCropView? = null

    /** A crop transform of an earlier pass, put back once the image has loaded. */
    var transformMatrix: Matrix? = null
    var imageRotation = DEFAULT_VALUE
    private var scale: Float? = null

    /** The crop's output (currentUri) and input (sourceUri) files. */
    var currentUri: Uri? = null
    var sourceUri: Uri? = null

    /** Crops made so far; each writes its own output file. */
    var imageCount = 0
    var lastResult: Uri? = null
    val transformImageListener = CameraCompatHolder(this, 25)

    init {
        initView()
    }

    fun initView() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.item_ucrop_layout, this)
        cropView = findViewById(R.id.cropView)
    }

    val imgMatrix: Matrix
        get() {
        // Both cropView and its cropImageView must be non-null here; the !! throws otherwise.
        return cropView?.cropImageView?.imageMatrix!!
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Looks up cropView again after inflation; the null check skips the overlay setup when the
        // layout has no view with that id.
        cropView = findViewById(R.id.cropView)
        if (cropView != null) {
            val overlay = cropView!!.getOverlayView()
            overlay.setPadding(0, 0, 0, 0)
            overlay.setShowCropFrame(false)
            overlay.setShowCropGrid(false)
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
