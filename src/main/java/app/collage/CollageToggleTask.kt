/*
 * Toggles the collage spacing guides and reports the result to a dialog callback in two timed
 * steps. The first flips `spacesVisible`, applies it to the collage view and schedules the second
 * 500 ms later. The second forces spaces shown, schedules `CollageDelayTask` step 2 after 800 ms
 * and passes the flag to the callback.
 */
package app.collage

import android.os.Handler
import android.os.Looper
import app.imageeditor.ui.ImageEditorDialogCallback

class CollageToggleTask(
    private val owner: CollagePrintFragment,
    private val callback: ImageEditorDialogCallback,
    private val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                owner.spacesVisible = !owner.spacesVisible
                val bitmapImage = owner.spacesVisible
                // With no collage view the flag still flips, but nothing is redrawn.
                owner.collageView?.let { it1 ->
                    owner.setSpaceVisibility(
                        parentView = it1,
                        visible = bitmapImage,
                    )
                }
                val handler: Handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    CollageToggleTask(
                        owner = owner,
                        callback = callback,
                        kind = 1,
                    ),
                    500L
                )
            }

            else -> {
                // The `!!` throws when the collage view was cleared during the 500 ms wait.
                val h = owner.collageView!!
                owner.setSpacesShown(
                    collageView = h,
                    showSpaces = true,
                )
                val handler: Handler = Handler(Looper.getMainLooper())
                handler.postDelayed(
                    CollageDelayTask(
                        owner = owner,
                        step = 2,
                    ),
                    800L
                )
                val g = owner.spacesVisible
                // The callback gets the toggled flag, which can be `false` even though spaces were
                // just shown above.
                callback.invoke(g)
            }
        }
    }
}
