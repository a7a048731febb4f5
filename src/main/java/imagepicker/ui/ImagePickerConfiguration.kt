/*
 * Holds the picker settings, which travel to the fragments as a Serializable argument under
 * "config". Several properties and setters are second names for the same backing fields, so
 * writing through one name changes what the others read. fillDefaults fills empty labels from
 * string resources and should run after all labels are set. Any label left empty at that point is
 * replaced.
 */
package imagepicker.ui

import android.content.Context
import jp.co.elsadex.imagepickerlibrary.R
import java.io.Serializable

class ImagePickerConfiguration : Serializable {
    /**
     * Read by fillDefaults, where 2 selects the videos label and any other value selects the
     * photos label.
     */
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

    /** [flagEnabled] under the name some screens set it by. */
    var isFlagEnabled: Boolean
        /**
         * Renamed on the JVM because flagEnabled already generates setFlagEnabled; Java callers
         * use isFlagEnabledAlias and setFlagEnabledAlias.
         */
        @JvmName("isFlagEnabledAlias") get() = flagEnabled
        @JvmName("setFlagEnabledAlias") set(value) {
            flagEnabled = value
        }

    // The names the home screen's simple-print picker sets them by.
    fun setHeader(text: String) {
        // Writes momentsLabel, and setDescription writes albumsLabel, under the names the home
        // screen uses.
        momentsLabel = text
    }

    fun setDescription(text: String) {
        albumsLabel = text
    }

    /**
     * Each property below only reads and writes an existing field: cancelText, mediaType, theme,
     * flagEnabled and title.
     */
    var confirmButtonText: String
        get() = cancelText
        set(value) {
            cancelText = value
        }
    var selectionMode: Int
        get() = mediaType
        set(value) {
            mediaType = value
        }
    var dialogStyle: DialogStyle
        get() = theme
        set(value) {
            theme = value
        }
    var videoSelectable: Boolean
        get() = flagEnabled
        set(value) {
            flagEnabled = value
        }
    var titleText: String
        get() = title
        set(value) {
            title = value
        }

    fun setToolbarTitle(text: String) {
        mediaLabel = text
    }

    /**
     * Fills in default labels for any that are still empty.
     */
    fun fillDefaults(context: Context) {
        // Only an exact empty string counts as unset, so a label of spaces is kept.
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

        // Runs after mediaLabel has its default, so a blank title takes that label. For example,
        // with mediaType 2 and nothing set, mediaLabel and title both become the videos string.
        if (title == "") {
            title = mediaLabel
        }
    }
}
