package imagepicker.ui

import android.content.Context
import java.io.Serializable

/**
 * Serializable so it can travel in a fragment's arguments Bundle under "config".
 */
class ImagePickerConfiguration : Serializable {
    var mediaType = 1
    var theme = DialogStyle.BASIC1
    var title: String = ""
    var cancelText: String = ""
    var mediaLabel: String = ""
    var albumsLabel: String = ""
    var momentsLabel: String = ""
    var columnCount = 4
    var editImageFileName: String = "imgtoedit.png"
    var flagEnabled = true

    /**
     * Fills in default labels for any that are still empty.
     */
    fun fillDefaults(context: Context) {
        // An empty string means unset; only unset labels are overwritten.
        if (cancelText == "") {
            cancelText = context.getString(R.string.cancel)
        }
        if (mediaLabel == "") {
            mediaLabel = if (mediaType == 2) {
                context.getString(R.string.videos)
            } else {
                context.getString(R.string.photos)
            }
        }
        if (albumsLabel == "") {
            albumsLabel = context.getString(R.string.my_albums)
        }
        if (momentsLabel == "") {
            momentsLabel = context.getString(R.string.moments)
        }

        // Runs after mediaLabel is resolved, so an empty title takes it, e.g. the videos string
        // when mediaType is 2.
        if (title == "") {
            title = mediaLabel
        }
    }
}
