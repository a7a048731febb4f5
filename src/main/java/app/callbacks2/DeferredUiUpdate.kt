/*
 * Runnable that applies a deferred update picked by kind, with first and second as its two integer
 * arguments and target as the object it acts on. Kind 0 syncs a ViewInflater's selection and item
 * count. Kind 1 stores first in an IntRef and persists second. Any other kind schedules a
 * CropAction for an ArEditScreenActivity's QR image view and card view.
 */
package app.callbacks2

import app.crop.CropAction
import app.logging.Logger2
import app.prefs.PreferenceStore
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import kotlin.jvm.internal.Ref

class DeferredUiUpdate(
    private val first: Int,
    private val second: Int,
    private val kind: Int,
    private val target: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val selected = first
                val total = second
                val holder = target as ViewInflater
                var changed = false
                if (holder.selectedIndex != selected) {
                    holder.selectedIndex = selected
                    changed = true
                }
                if (holder.itemCount != total) {
                    holder.itemCount = total
                    changed = true
                }
                // refresh runs only when at least one of the two values changed, so repeated posts
                // with the same values do nothing.
                if (changed) {
                    holder.refresh()
                }
            }
            1 -> {
                val newProgram = first
                val newBackground = second
                val progressHolder = target as Ref.IntRef
                Logger2.log("onFirmwareUpdateStarted")
                progressHolder.element = newProgram
                // first goes into the shared IntRef, while second is the value persisted under
                // "fwUpdatedProgramNumber". apply writes asynchronously.
                PreferenceStore.defaultInstance.preferences.edit().putInt("fwUpdatedProgramNumber", newBackground).apply()
            }
            else -> {
                val targetWidth = first
                val targetHeight = second
                val activity = target as ArEditScreenActivity
                val binding = activity.binding
                val imageView = activity.qrImageView
                val cardView = binding.cardView
                // The crop is posted to the image view's queue instead of being run directly.
                imageView.post(CropAction(cardView, imageView, targetWidth, targetHeight, 0))
            }
        }
    }
}
