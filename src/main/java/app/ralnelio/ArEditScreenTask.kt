/*
 * Runs one of several actions on an ArEditScreenActivity when invoked, picked by the integer kind
 * given at construction. The branches read shared state from the activity's static currentEditType
 * and sessionCounter, and from the ArSettings object. Kind 5 stores the activity reference,
 * listener and preview view in ArSettings, and kind 0 later reads them, so kind 0 depends on kind
 * 5 having run first. Kind 9 passes a new kind-2 task to AnimationHelper, so the image picker can
 * open as a follow-up step.
 */
package app.ralnelio

import android.content.Intent
import android.os.Bundle
import app.animation.AnimationHelper
import app.ar.BackgroundFilterItem
import app.jalnetec.display.PrintContentType
import app.camera2.ArSettings
import app.camera2.LifecycleRunnable
import compat.ColorCompat
import androidx.camera.view.PreviewView.ImplementationMode
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import imagepicker.ui.DialogStyle
import imagepicker.ui.ImagePickerConfiguration
import java.lang.ref.WeakReference

/**
 * Callback for [ArEditScreenActivity]; [kind] selects which action runs.
 */
class ArEditScreenTask(
    val activity: ArEditScreenActivity,
    val kind: Int
) : Function0<Unit> {

    /**
     * Kinds 0 to 9 have their own branches, and any other value falls through to updateEditState.
     */
    override fun invoke() {
        when (kind) {
            0 -> {
                // This maps the filter type's ordinal to a strength: ordinal 0 gives 1, ordinal 1
                // gives 4, and anything else gives 0. Active becomes true only for 1 or 4, so
                // ordinal 2 leaves strength 0 and active false.
                if (ArEditScreenActivity.currentEditType == PrintContentType.BACKGROUND_FILTER) {
                    // The cast throws ClassCastException when the editor's item is not a
                    // BackgroundFilterItem.
                    val filterItem = activity.backgroundFilterEditor.item as BackgroundFilterItem
                    val strength = when (filterItem.type.ordinal) {
                        0 -> 1
                        1 -> 4
                        else -> 0
                    }
                    ArSettings.active = strength == 1 || strength == 4
                    ArSettings.parcel.strength = strength
                }
                val settings = ArSettings
                val parcel = settings.parcel
                parcel.filterEnabled = parcel.filterEnabled
                // Stop if any required permission is not granted yet
                for (permission in settings.requiredPermissions) {
                    // Both activityRef and its referent are force-unwrapped on each pass. Running
                    // this before kind 5 has set activityRef, or after the weak reference is
                    // cleared, throws NullPointerException.
                    val context = settings.activityRef!!.get()!!
                    // Any nonzero result ends invoke early, so the post below happens only when
                    // every required permission check returns 0.
                    if (ColorCompat.checkSelfPermission(context, permission) != 0) return
                }
                val previewView = settings.previewView
                // With no preview view stored, the safe call skips the post entirely; otherwise
                // LifecycleRunnable kind 1 runs later from the view's message queue.
                previewView?.post(
                    LifecycleRunnable(
                        settings,
                        1
                    )
                )
            }

            1 -> ArEditScreenActivity.isSeekBarMoved(activity)
            2 -> {
                // This configures the picker to show one media type with the basic dialog style,
                // using localized labels.
                val configuration = ImagePickerConfiguration()
                configuration.momentsLabel = activity.getString(R.string.moments)
                configuration.albumsLabel = activity.getString(R.string.albums)
                configuration.mediaType = 1
                configuration.theme = DialogStyle.BASIC2
                configuration.isFlagEnabled = false
                // The same localized string serves as both the title and the media label.
                val string = activity.getString(R.string.image)
                configuration.title = string
                configuration.mediaLabel = string
                val intent = Intent(
                    activity,
                    ImageAndVideoSelectionActivity::class.java
                )
                val bundle = Bundle()
                bundle.putSerializable("configuration", configuration)
                intent.putExtras(bundle)
                intent.putExtra("paramIsForResult", true)
                // The picker's result returns to the activity under request code 1001, which its
                // result handling must match.
                activity.startActivityForResult(intent, 1001)
            }

            // Visibility 8 is View.GONE. Text edits restore the seek bar from sessionCounter
            // before the panel hides, and doodle edits re-enable drawing.
            3 -> {
                val editType = ArEditScreenActivity.currentEditType
                if (editType == PrintContentType.TEXT) {
                    activity.binding.textSeekBar
                        .progress = ArEditScreenActivity.sessionCounter
                    activity.binding.optionsPanel.visibility = 8
                } else if (editType == PrintContentType.SKETCH) {
                    activity.binding.optionsPanel
                        .visibility = 8
                } else if (editType == PrintContentType.DOODLE) {
                    activity.binding.doodleView
                        .canDraw = true
                }
                activity.unsavedChangesWarned = false
                // The adjust seek bar resets to its midpoint of 50, which kind 4 does not do.
                activity.binding.adjustSeekBar.progress = 50
            }

            // This works like kind 3, but it leaves the options panel and adjust seek bar alone
            // and turns doodle drawing off instead of on.
            4 -> {
                val editType2 = ArEditScreenActivity.currentEditType
                if (editType2 == PrintContentType.TEXT) {
                    activity.binding.textSeekBar
                        .progress = ArEditScreenActivity.sessionCounter
                } else if (editType2 == PrintContentType.DOODLE) {
                    activity.binding.doodleView
                        .canDraw = false
                }
                activity.unsavedChangesWarned = false
            }

            // This binds ArSettings to this activity with strength zeroed, the activity held
            // weakly, and the dialog helper as listener.
            5 -> {
                val filterStrength = ArEditScreenActivity.sessionCounter
                val settings2 = ArSettings
                val parcel = settings2.parcel
                parcel.strength = 0
                val delegate = activity.dialogHelper
                settings2.activityRef = WeakReference(activity)
                settings2.listener = delegate
                val previewView = activity.binding.previewView
                settings2.previewView = previewView
                // COMPATIBLE mode is set on the same preview view that kind 0 later posts to.
                previewView.implementationMode = ImplementationMode.COMPATIBLE
                settings2.parcel = parcel
                if (settings2.activityRef == null) {
                    throw IllegalStateException("You should setActivityContext before using this api")
                }
                activity.isViewLaidOut = true
            }

            // Kinds 6, 7 and 8 behave the same way; each only cancels the activity's animations.
            6 -> {
                val filterStrength2 = ArEditScreenActivity.sessionCounter
                ArEditScreenActivity.cancelAnimations()
            }

            7 -> {
                val value = ArEditScreenActivity.sessionCounter
                ArEditScreenActivity.cancelAnimations()
            }

            8 -> {
                val value = ArEditScreenActivity.sessionCounter
                ArEditScreenActivity.cancelAnimations()
            }

            9 -> {
                val sessionCounter =
                    ArEditScreenActivity.sessionCounter
                // The kind-2 callback opens the image picker only if AnimationHelper invokes it.
                AnimationHelper.start(
                    activity,
                    ArEditScreenTask(
                        activity,
                        2
                    )
                )
            }

            else -> {
                val value = ArEditScreenActivity.sessionCounter
                // Kinds outside 0 to 9 only refresh the activity's edit state.
                activity.updateEditState()
            }
        }
    }
}
