package app.binding

import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding
import app.dispatch.DispatchHolder2
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView

/**
 * Views of the printer camera screen (CameraActivity).
 */
class ActivityBinding(
    private val rootView: RelativeLayout,
    val cameraInOutButton: ImageView,
    val shutterButton: ImageView,
    val dateButton: ImageView,
    val flashButton: ImageView,
    val timerButton: ImageView,
    val weldevikCard: WeldevikCardView,
    val printEditHelper: DispatchHolder2,
) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView

    /** The names the camera's control listener uses for these buttons. */
    val cameraActionInout: ImageView get() = cameraInOutButton
    val cameraFlash: ImageView get() = flashButton
}
