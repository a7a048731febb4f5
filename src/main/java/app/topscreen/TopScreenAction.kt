/*
 * Runs one top screen action chosen by kind. Kind 0 opens the image picker for a simple print, 1
 * opens the camera screen, and 2 opens this app's notification settings. Any other value logs the
 * permission state and continues past the permission check.
 */
package app.topscreen

import android.content.Intent
import android.provider.Settings
import app.jalnetec.display.PrintMode
import app.imaging.CameraImageHelper
import app.preview.PrintTypeInfo
import com.elsadex.instaxsquarelink.ui.weldevikCamera.CameraActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import imagepicker.ui.DialogStyle
import imagepicker.ui.ImagePickerConfiguration

class TopScreenAction(val activity: TopScreenActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // Builds a picker configuration from the activity's header, description, button and
            // title strings, with video selection turned off. The configuration then goes to
            // CameraImageHelper together with the SIMPLE_PRINT print type.
            0 -> {
                val legacyConfig = ImagePickerConfiguration()
                legacyConfig.setHeader(activity.getString(2131952030))
                legacyConfig.setDescription(activity.getString(2131952095))
                legacyConfig.confirmButtonText = activity.getString(2131951799)
                legacyConfig.selectionMode = 3
                legacyConfig.dialogStyle = DialogStyle.BASIC2
                legacyConfig.videoSelectable = false
                val titleText = activity.getString(2131952155)
                legacyConfig.titleText = titleText
                // The same title string is used both for the title text and for the toolbar.
                legacyConfig.setToolbarTitle(titleText)
                legacyConfig.editImageFileName = "imgtoedit_square.jpg"
                
                CameraImageHelper.startImageSelection(
                    activity,
                    legacyConfig,
                    PrintTypeInfo(PrintMode.SIMPLE_PRINT, "simplePrint")
                )
            }
            1 -> {
                val intent = Intent(activity, CameraActivity::class.java)
                intent.putExtra("CameraType", "weldevikCamera")
                activity.startActivity(intent)
            }
            2 -> {
                // needsPermissionLog is set before the settings screen starts. EXTRA_APP_PACKAGE
                // makes that screen show this app's notification settings.
                activity.needsPermissionLog = true
                val settingsIntent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                activity.startActivity(settingsIntent)
            }
            else -> {
                activity.logPermissionState()
                activity.proceedAfterPermissionCheck()
            }
        }
    }
}
