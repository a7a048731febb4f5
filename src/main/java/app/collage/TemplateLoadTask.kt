/*
 * Loads the current template's frame asset into the overlay with Glide, or tells the fragment its
 * template index changed. The frame path is the `frameEdit` of `templates[templateIndex]` under
 * the app's assets.
 */
package app.collage

import android.net.Uri
import com.bumptech.glide.Glide
import com.elsadex.instaxsquarelink.model.TemplateModel

class TemplateLoadTask(private val owner: TemplateEditFragment, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // A bad index, a failed cast or a null overlay throws here and is swallowed by the
                // catch.
                try {
                    Glide.with(owner)
                        .load(Uri.parse("file:///android_asset/${(owner.templates[owner.templateIndex] as TemplateModel).frameEdit}"))
                        .into(owner.overlayImageView!!)
                } catch (e: Exception) {
                    // A frame that cannot be loaded is skipped
                }
            }

            else -> {
                // The index is read when the task runs, so later changes to `templateIndex` are
                // seen.
                owner.onIndexChanged(owner.templateIndex)
            }
        }
    }
}
