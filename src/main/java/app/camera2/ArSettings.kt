package app.camera2

import android.app.Activity
import androidx.camera.view.PreviewView
import app.crop.FilterCallback
import java.lang.ref.WeakReference

/**
 * The AR editor's live background-filter preview: the screen it runs on, its preview view, the
 * filter chosen ([parcel]) and who gets the filtered frames.
 */
object ArSettings {
    /** Permissions the preview needs before it starts. */
    @JvmField
    val requiredPermissions = arrayOf("android.permission.CAMERA")

    /** Whether the chosen filter is one the preview applies (monochrome or sepia). */
    @JvmField
    var active = false

    @JvmField
    var parcel = Parcel()

    @JvmField
    var activityRef: WeakReference<Activity>? = null

    @JvmField
    var listener: FilterCallback? = null

    @JvmField
    var previewView: PreviewView? = null

    val instance: ArSettings get() = this
    val options: Parcel get() = parcel
    val filterCallback: FilterCallback? get() = listener

    /** The chosen filter: [strength] is the preview's filter type (1 monochrome, 4 sepia, 0 none). */
    class Parcel {
        var strength = 0
        var filterEnabled = false
        val filterType: Int get() = strength
    }
}
