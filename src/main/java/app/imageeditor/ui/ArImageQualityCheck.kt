package app.imageeditor.ui

import android.net.Uri
import android.provider.MediaStore
import app.jalnetec.util.WeldevikUtils
import app.jalnetec.display.ErrorCatalog
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.google.ar.core.AugmentedImageDatabase
import com.google.ar.core.Session
import com.google.ar.core.exceptions.ImageInsufficientQualityException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ArImageQualityCheck(private val activity: ImageEditorActivity,
                          private val uri: Uri) {

    /**
     * Reports the result to onArImageQualityChecked. An empty string means no quality warning was
     * raised.
     */
    suspend fun check() {

        // Check the quality of the image
        val s = uri.toString()

        // Show alternate string if AR image is poor quality
        var alternateString = ""

        // The check runs only when no session exists. Otherwise the callback still gets an empty
        // string.
        if (activity.arSession == null) {
            try {
                // Create a new Session
                activity.arSession = Session(activity)

                val augmentedImageDatabase = AugmentedImageDatabase(activity.arSession)

                // Add the file scheme if it is missing
                var path = s
                if (!path.startsWith("file://")) {
                    path = "file://$path"
                }

                // addImage throws ImageInsufficientQualityException when the bitmap is too poor to
                // track.
                augmentedImageDatabase.addImage(
                    "image_name",
                    MediaStore.Images.Media.getBitmap(
                        activity.contentResolver,
                        Uri.parse(path)
                    )
                )
            } catch (e: ImageInsufficientQualityException) {
                // image too poor
                alternateString = activity.getString(R.string.ar_dimensions_missing)
            } catch (e: Exception) {
                // Other failures are reported and leave the alternate string empty.
                WeldevikUtils.reportFailure(
                    ErrorCatalog.AR_SUPPORT_IMAGE_QUALITY_CHECK_FAILED,
                    "${e.message}")
            } finally {
                // Release the native resources of the session created for this check
                activity.arSession?.close()
            }
        }

        // The callback touches the activity, so it is launched on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            activity.onArImageQualityChecked(alternateString)
        }

        // Reset the Session
        activity.arSession = null
    }
}
