package app.crop

import android.view.View
import android.widget.FrameLayout
import app.bridge.DispatchRunnable
import app.imageeditor.ui.PrintController
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

/**
 * Shared no-argument action; kind picks what it does with first and second. Each area adds the
 * kinds its callers use.
 */
class DispatchAction(@JvmField val first: Any?, @JvmField val second: Any?, @JvmField val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            // The collage card is laid out: the print frame behind it takes the card's size.
            1 -> {
                val activity = first as ImageEditorActivity
                val card = (second as WeldevikCardView).cardView
                val frame = activity.binding.printFrame as FrameLayout
                val params = frame.layoutParams
                params.width = card.measuredWidth
                params.height = card.measuredHeight
                frame.layoutParams = params
            }
            // A CustomImageView is laid out: its resizable middle image takes the size of the
            // holder frame (first) it lies over.
            0 -> {
                val frame = first as FrameLayout
                val middle = (second as View).findViewById<View>(com.elsadex.instaxsquarelink.R.id.middle)
                val params = middle.layoutParams
                params.width = frame.measuredWidth
                params.height = frame.measuredHeight
                middle.layoutParams = params
            }
            // The LED patterns of a print are set: the image goes to the printer.
            4 -> {
                val controller = first as PrintController
                val bytes = second as ByteArray
                controller.runAfterDismiss(DispatchAction(controller, bytes, 40))
            }
            40 -> DispatchRunnable(first as PrintController, second as ByteArray, 17).run()
            // Both images of an AR print are on the server (CallbackHandler kind 6): the content's
            // image is marked uploaded and the upload's progress dialog closes.
            2 -> {
                (first as app.core.UploadStream).updateUploadSuccessFlagInDB(false, true)
                app.imageeditor.ui.ActionTask(first, 7).invoke()
            }
            // The share QR code shows on the card (CallbackHandler kind 1): the AR print starts.
            3 -> (first as app.imageeditor.ui.PrintCallbacks).invoke(second as app.model.PrintShareInfo)
            // The icon collection's deferred top click (opened from an editor with unsaved edits).
            7 -> com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity.topClickFromLambda(
                first as com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity, second as android.view.View
            )
            // The video preview's thumbnail strip is complete: milliseconds of video per pixel of
            // the strip, used to turn scrolling into seeking.
            5 -> {
                val binding = first as databinding.ActivityBinding
                val activity = second as com.elsadex.instaxsquarelink.ui.imagepicker.VideoPreviewActivity
                val itemWidth = binding.thumbnailRecycler.getChildAt(0)?.width ?: 0
                if (itemWidth > 0 && activity.thumbnails.isNotEmpty()) {
                    activity.scale = activity.videoDuration.toFloat() / (itemWidth * activity.thumbnails.size)
                }
            }
            // The AR editor's new text is laid out at its width: it moves above the content
            // area's bottom and shows (ViewPositionTask's other mode).
            12 -> app.ralnelio.ViewPositionTask(first as View, second as com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity, 1).run()
            else -> throw IllegalArgumentException("DispatchAction kind $kind")
        }
    }
}
