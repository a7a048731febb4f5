/*
 * Extends the picker screen so that choosing an image starts the crop screen and passes its result
 * back to the caller. A chosen image is copied, and the copy's URI is sent to
 * EditImageActivityFontgenic with request code 2, the autoscale flag and modify mode off. When
 * that screen returns OK, the copy's URI and the edited path are added to this activity's own
 * launch intent, which goes back as the result. The isProcessing flag blocks a second choice until
 * onResume clears it.
 */
package jp.co.elsadex.fontgenic.wideIntegration.imagepicker

import media.file.MediaFile
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import com.bumptech.glide.c_2
import java.io.File
import jp.co.elsadex.imagepickerlibrary.v2.ImagePickerActivity

class ImageSelectActivity: ImagePickerActivity() {

    // Debounce //
    private var isProcessing: Boolean = false

    // Member variables //
    private var autoScaleEnabled = false
    /**
     * Kept after the crop screen starts, so onActivityResult can return the copied image's URI
     * along with the edited one.
     */
    private var resultUri: Uri? = null

    override fun onImageChosen(mediaFile: MediaFile) {
        // The flag stays set until onResume, so taps made while the copy runs or before the crop
        // screen opens are ignored.
        if (!isProcessing) {
            isProcessing = true

            // Get the URI of the selected image
            var uri = mediaFile.uri
            if (uri != null) {
                // The window ignores touches while the copy runs on this thread, and clearFlags
                // below restores them.
                this.window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                resultUri = c_2.s().copyImage(
                    this@ImageSelectActivity,
                    uri
                )

                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                uri = resultUri
                // Start crop activity
                val intent = Intent(this, EditImageActivityFontgenic::class.java).apply {
                    this.putExtra(
                        "image_uri",
                        "$uri"
                    )
                    this.putExtra(
                        "image_autoscale_enabled",
                        autoScaleEnabled
                    )
                    this.putExtra(
                        "image_is_modify_crop_mode",
                        false
                    )
                }
                // Request code 2 is the only code onActivityResult handles.
                startActivityForResult(
                    intent,
                    2
                )
            } else {
                // Without a content URI, the file path is wrapped in a file URI and copied the
                // same way, with no touch blocking.
                val fileUri = Uri.fromFile(File(mediaFile.path))
                resultUri = c_2.s().copyImage(
                    this@ImageSelectActivity,
                    fileUri
                )
                // Start crop activity
                val intent = Intent(this, EditImageActivityFontgenic::class.java).apply {
                    this.putExtra(
                        "image_uri",
                        "$resultUri"
                    )
                    this.putExtra(
                        "image_autoscale_enabled",
                        autoScaleEnabled
                    )
                    this.putExtra(
                        "image_is_modify_crop_mode",
                        false
                    )
                }
                startActivityForResult(
                    intent,
                    2
                )
            }
        }
    }

    // Image editing results are processed
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Flow success
            requestCode == 2 && resultCode == RESULT_OK -> {

                val experimentPath = data?.getStringExtra("edited_image_path")

                // The extras go onto the intent that launched this activity, which is then
                // returned unchanged apart from them.
                intent.putExtra(
                    "imagepath",
                    "$resultUri"
                )

                intent.putExtra(
                    "edited_image_path",
                    experimentPath
                )

                this@ImageSelectActivity.setResult(
                    Activity.RESULT_OK,
                    this.intent
                )

                finish()
            }
        }
    }

    // Flow end
    override fun onResume() {
        super.onResume()
        isProcessing = false
    }

    // Enable autoscale function if true
    override fun onStart() {
        super.onStart()
        // Read in onStart, so the crop screen always gets the flag from the current launch intent,
        // under a different key.
        autoScaleEnabled = intent?.getBooleanExtra("intent_extra_autoscale_enabled", false)!!
    }
}
