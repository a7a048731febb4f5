/*
 * Wraps the AR scanner's root layout and the views the screen passes in, then finds seven more
 * views under the root while the object is built. A missing or wrongly typed view therefore fails
 * at construction rather than at first use. Properties are set in declaration order, constructor
 * ones first, so find already has rootView to search.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.elsadex.instaxsquarelink.R
import com.google.ar.sceneform.ArSceneView

/**
 * View binding of activity_ar_scanner (the AR scanner). The screen hands over the views it looks
 * up itself; the others are found here by id.
 */
class ArScanBinding(
    private val rootView: ConstraintLayout,
    @JvmField val arSceneView: ArSceneView,
    @JvmField val controlsGroup: Group,
    @JvmField val photoModeLayout: LinearLayout,
    @JvmField val videoModeLayout: LinearLayout,
    @JvmField val timerLayout: LinearLayout,
    @JvmField val captureButton: ImageView,
    @JvmField val closeButton: ImageView,
    @JvmField val infoButton: ImageView,
    @JvmField val touchBlocker: View,
    @JvmField val galleryButton: ImageView,
    @JvmField val layJalneTecToast: FrameLayout,
    @JvmField val imgCaptureMode: ImageView,
    @JvmField val tvRecordingTime: TextView,
    @JvmField val imageViewToShowFlashEffect: ImageView,
    @JvmField val timerGifView: ImageView,
    @JvmField val timerIcon: ImageView,
    @JvmField val optionsGroup: Group,
    @JvmField val recordingLayout: LinearLayout,
    @JvmField val overlay: View
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    /** Frame of the camera with the background filter drawn on it. */
    @JvmField val frameView: ImageView = find(R.id.display_icon)
    /**
     * Like every find field, this throws a NullPointerException naming the resource when the id is
     * absent below rootView.
     */
    @JvmField val resultImage: ImageView = find(R.id.capture_preview_icon)
    @JvmField val overlayImage: ImageView = find(R.id.overlayImage)
    @JvmField val scanOverlay: ImageView = find(R.id.scanOverlay)
    @JvmField val scanButton: ConstraintLayout = find(R.id.capture_layout_1)
    @JvmField val layDeviceCheck: ConstraintLayout = find(R.id.capture_preview_layout)
    @JvmField val timerText: TextView = find(R.id.timer_text)

    /**
     * These are second names for existing fields: each getter returns the same view, and nothing
     * is looked up again.
     */
    val layPhotoMode: LinearLayout get() = photoModeLayout
    val layVideoMode: LinearLayout get() = videoModeLayout
    val filterImageView: ImageView get() = frameView

    /**
     * T is taken from the declared type of the field being filled, so an id that resolves to a
     * view of another type fails with a ClassCastException where that field is assigned.
     */
    private fun <T : View> find(id: Int): T = ViewBindings.findChildViewById(rootView, id)
        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
}
