/*
 * Opens an image picker or removes an image, for one image slot in a collage fragment. Which of
 * the two runs depends only on argument order: `(fragment, view)` opens the picker and `(view,
 * fragment)` removes the image. Each picker run uses a new random UUID for its configuration.
 */
package app.collage

import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import java.util.UUID

class CameraCaptureAction private constructor(
    private val kind: Int,
    private val canvasView: CollagePrintFragment,
    private val token: CustomImageView,
) : () -> Unit {

    constructor(canvasView: CollagePrintFragment, token: CustomImageView) : this(1, canvasView, token)

    constructor(ii: CustomImageView, cont: CollagePrintFragment) : this(0, cont, ii)

    override fun invoke() {
        when (kind) {
            0 -> {
                canvasView.removeImage(token)
            }
            else -> {
                // A null `networkMode` counts as not `true` and takes the mode-3 configuration.
                val configuration = if (canvasView.networkMode == true) {
                    ImageAndVideoSelectionActivity.createPrintConfig(
                        canvasView.requireContext(),
                        UUID.randomUUID().toString(),
                        1,
                    )
                } else {
                    ImageAndVideoSelectionActivity.createPrintConfig(
                        canvasView.requireContext(),
                        UUID.randomUUID().toString(),
                        3,
                    )
                }

                // Remember which slot receives the picked image
                canvasView.firstImageView = token

                // The picker is started for a result on the fragment, which can then find the
                // target slot in `firstImageView`.
                ImageAndVideoSelectionActivity.startImageSelectionForResult(
                    fragment = canvasView,
                    configuration = configuration,
                )
            }
        }
    }
}
