/*
 * Routes clicks in ImagePickerV3Activity: kinds 0 and 1 both toggle the album panel through the
 * static toggleAlbumPanel, and any other kind finishes the activity without setting a result.
 */
package imagepicker.ui2

import android.view.View

import jp.co.elsadex.imagepickerlibrary.v3.ImagePickerV3Activity

/** Click listener for ImagePickerV3Activity; [kind] selects the action. */
class ClickHandler(val activity: ImagePickerV3Activity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val a = activity
        when (kind) {
            0 -> { val v = ImagePickerV3Activity.initialValue; ImagePickerV3Activity.toggleAlbumPanel(a) }
            1 -> { val v = ImagePickerV3Activity.initialValue; ImagePickerV3Activity.toggleAlbumPanel(a) }
            else -> { val v = ImagePickerV3Activity.initialValue; a.finish() }
        }
    }
}
