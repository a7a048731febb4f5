/*
 * Positions a view for the editor in one of two modes. Mode 0 fits the view's filter frame to the
 * content area's measured width and hides its delete icon. It then relays out and runs a dispatch
 * action once layout completes. Any other mode moves the view up by the amount its bottom edge
 * passes the content area's y, offset by a padding value, then shows it.
 */
package app.ralnelio

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.colorpicker.LayoutCallback
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import app.crop.DispatchAction

/** Mode 0 fits the view to the width of the content area; any other mode moves the view up by its overflow and shows it. */
class ViewPositionTask(
    private val view: View?,
    private val activity: ArEditScreenActivity,
    private val mode: Int,
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                view?.apply {
                    findViewById<FrameLayout>(R.id.filterImgLyt)?.let {
                        // The content area must already be measured, or this width is 0.
                        it.layoutParams?.width = activity.binding.contentArea.measuredWidth
                    }

                    // 8 is View.GONE.
                    findViewById<ImageView>(R.id.aura_delete_confirm)?.visibility = 8
                    requestLayout()
                    // The dispatch action runs only after the relayout requested above has
                    // completed.
                    viewTreeObserver.addOnGlobalLayoutListener(LayoutCallback(this, DispatchAction(this, activity, 12), 1))
                }
            }

            else -> {
                // This mode requires a non-null view and throws otherwise, whereas mode 0
                // tolerates null. The overflow is the view's bottom edge minus the content area's
                // y.
                val overflow = view!!.y + view.measuredHeight - activity.binding.contentArea.y
                view.y = view.y - overflow + com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(26.0f, 1).toInt()
                // 0 is View.VISIBLE.
                view.visibility = 0
                view.requestLayout()
            }
        }
    }
}
