/*
 * Loads an image into the template's crop view in two steps. The first posts a copy of the task to
 * the main looper 150 ms later. The second sets the progress listener, state listener and source
 * URI before starting the crop, then fits the crop bounds.
 */
package app.collage

import android.net.Uri
import android.os.Handler
import android.os.Looper

class CardImageLoadTask(
    private val owner: TemplateEditFragment,
    private val uri: Uri,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val handler: Handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    CardImageLoadTask(
                        owner = owner,
                        uri = uri,
                        kind = 1,
                    ),
                    150L
                )
            }

            else -> {
                val imageView = owner.cardImageView
                // The two listeners are separate `ArrowClickListener` instances built on the same
                // fragment.
                val sourceListener = ArrowClickListener(owner)
                val progressListener = ArrowClickListener(owner)
                imageView.progressListener = progressListener
                imageView.sourceUri = uri
                imageView.stateHolder = sourceListener
                imageView.startCropping(null, null)
                owner.cardImageView.wrapCropBounds(true)
            }
        }
    }
}
