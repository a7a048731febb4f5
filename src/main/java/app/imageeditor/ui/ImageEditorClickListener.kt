/*
 * Handles clicks in the image editor, with behaviour fixed by a kind given at construction. Kind 0
 * drives the lock button: when no password is required it opens the password dialog, otherwise it
 * flips hasPassword and swaps the button background to match. Any other kind freezes the collage
 * print fragment into a still image and shows it. After 300 ms it then runs a CollageToggleTask
 * with an ImageEditorDialogCallback of kind 3, which updates the save setting and print mode icon.
 */
package app.imageeditor.ui

import android.os.Handler
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import app.collage.CollagePrintFragment
import app.collage.CollageToggleTask

class ImageEditorClickListener(
    private val activity: ImageEditorActivity,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                // When requiresPassword is false the dialog opens with an ImageEditorTask of kind
                // 3; the toggle below runs only when it is true.
                if (!activity.requiresPassword) {
                    activity.showPasswordDialog(false, ImageEditorTask(activity, 3))
                } else {
                    // hasPassword and the background drawable change together, so after each click
                    // the icon matches the new value.
                    if (activity.hasPassword) {
                        activity.binding.lockButton.background = ResourcesCompat.getDrawable(activity.resources, 2131231292, null)
                        activity.hasPassword = false
                    } else {
                        activity.binding.lockButton.background = ResourcesCompat.getDrawable(activity.resources, 2131231293, null)
                        activity.hasPassword = true
                    }
                }
            }
            else -> {
                // Assumes printFragment is a CollagePrintFragment whenever this kind is used;
                // otherwise the cast throws.
                val fragment = activity.printFragment as CollagePrintFragment
                val callback = ImageEditorDialogCallback(activity, 3)
                // Freezes the collage as a still image before toggling
                if (!fragment.isFrozen) {
                    // Because isFrozen is set first, a second click while it is still true does
                    // nothing.
                    fragment.isFrozen = true
                    fragment.lockControls(true)
                    // The selection is cleared before renderCollage builds the snapshot that Glide
                    // loads.
                    if (fragment.selectedItem != null) {
                        CollagePrintFragment.selectItem(fragment, null)
                    }
                    val requestManager = Glide.with(fragment)
                    val requestBuilder = requestManager.load(
                        CollagePrintFragment.renderCollage(
                            fragment.collageViewContainer,
                            fragment.weldevikCardView.textContainerLayout
                        )
                    )
                    requestBuilder.into(fragment.freezedImageView)
                    fragment.freezedImageView.visibility = View.VISIBLE
                    // Handler() binds to the looper of the calling thread, here the UI thread
                    // handling the click. The toggle task runs 300 ms after the frozen image is
                    // made visible.
                    Handler().postDelayed(CollageToggleTask(fragment, callback, 0), 300L)
                    fragment.printCallback?.let { com.bumptech.glide.c_2.n(it) }
                }
            }
        }
    }
}
