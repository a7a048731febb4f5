/*
 * Handles taps on a collage image slot, ignoring them while the fragment has a pending edit; mode
 * 0 always opens the image picker, and any other mode runs the image action or asks for
 * confirmation.
 */
package app.collage

import android.view.View
import app.imageeditor.ui.CancelClickListener
import app.utils.CompressImageUtils
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView

class ImageClickListener(val fragment: CollagePrintFragment, val imageView: CustomImageView, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                if (!fragment.hasPendingEdit) {
                    fragment.openImagePicker(imageView)
                }
            }
            else -> {
                if (!fragment.hasPendingEdit) {
                    val listener = fragment.listener
                    // If the listener is null or c_2.w returns true, a confirmation dialog appears
                    // instead, with ConfirmImageAction as the positive listener and
                    // CancelClickListener as the negative one.
                    if (listener != null && !com.bumptech.glide.c_2.w(listener, false, false, 2)) {
                        fragment.handleImageAction(imageView)
                    } else {
                        val context = fragment.requireContext()
                        val title = fragment.getString(2131951803)
                        val message = fragment.getString(2131952138)
                        CompressImageUtils.createDialog(
                            context,
                            title,
                            message,
                            fragment.getString(2131951754),
                            ConfirmImageAction(imageView, fragment),
                            CancelClickListener(15),
                            false
                        ).show()
                    }
                    // Runs after either branch whenever the listener is set.
                    fragment.listener?.let { com.bumptech.glide.c_2.n(it) }
                }
            }
        }
    }
}
