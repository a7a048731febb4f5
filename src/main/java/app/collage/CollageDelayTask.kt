/*
 * Runs delayed steps for the collage fragment, picked by step number, mostly clearing the
 * image-loaded flag, releasing keep-screen-on or recomputing sizes. Step 5 starts a chain: with
 * entries it posts step 7 after one second, which reloads each entry into its image view and then
 * posts step 1 after 500 ms to release keep-screen-on; without entries it releases it at once.
 */
package app.collage

import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import android.os.Handler
import android.view.View
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class CollageDelayTask(val owner: CollagePrintFragment, val step: Int) : Runnable {
    override fun run() {
        when (step) {
            0 -> owner.imageLoaded = false
            1 -> owner.setKeepScreenOn(false)
            2 -> {
                owner.freezedImageView.visibility = View.GONE
                owner.setKeepScreenOn(false)
                owner.imageLoaded = false
            }
            3 -> {
                owner.onIndexChanged(owner.layoutIndex)
                owner.collageView?.let { owner.updateSpaceSizes(it) }
            }
            4 -> owner.imageLoaded = false
            5 -> if (owner.imageEntries.size > 0) Handler().postDelayed(CollageDelayTask(owner, 7), 1000L) else owner.setKeepScreenOn(false)
            // Unlike step 3, step 6 requires collageView to be set, or the !! throws.
            6 -> owner.updateSpaceSizes(owner.collageView!!)
            7 -> {
                owner.imageStates.clear()
                val entries = owner.imageEntries
                var i = 0
                // The loop stops at the shorter of the two lists; entry 0 goes to the view tagged
                // 1, entry 2 to the view tagged 3, and a view with no matching tag keeps no state.
                while (i < entries.size && i < owner.imageViews.size) {
                    // Each image view is matched to its entry through its 1-based tag
                    for (view in owner.imageViews.filterIsInstance<CustomImageView>()) {
                        if (view.tagValue == i + 1) {
                            val uri = entries[i].first as android.net.Uri
                            owner.rotateImageToFit(uri, view)
                            owner.imageStates[view] = ImageDetails(uri)
                            if (owner.layoutIndex == 0 && owner.networkMode) owner.selectedImageView = view
                            else if (owner.layoutIndex != 0 && owner.networkMode) owner.selectImageView(null)
                            break
                        }
                    }
                    i++
                }
                owner.listener?.let { (it as ImageEditorActivity).resetImageAdjustments() }
                if (owner.layoutIndex != 0 && !owner.networkMode) owner.selectImageView(null)
                owner.updateMargins()
                Handler().postDelayed(CollageDelayTask(owner, 1), 500L)
            }
            else -> (owner.binding.payload as WeldevikCardView).setAnimating(false)
        }
    }
}
