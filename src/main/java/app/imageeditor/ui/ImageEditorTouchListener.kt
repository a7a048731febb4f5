/*
 * Routes touch events from one View.OnTouchListener type to three unrelated targets, the target's
 * type being fixed by kind. A mismatched target and kind fails with ClassCastException on the
 * first touch. The editor branch returns false so the touched view still handles the event; the
 * other two take it. In the pager branch this listener replaces the activity's auto-scroll Timer:
 * each up starts a new one, each down cancels the stored one.
 */
package app.imageeditor.ui

import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import app.topscreen.UiRefreshTask
import java.util.Timer

// Touch listener whose behaviour is picked by kind:
// kind=0: editor touch; resets the print fragment and leaves text or icon editing.
// kind=1: passes every motion event to the ScaleGestureDetector given as `target` and consumes it.
// other:  TopScreenActivity pager touch; stops auto scrolling on down, restarts it on up.
class ImageEditorTouchListener(val target: Any, val kind: Int) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                val activity = target as ImageEditorActivity
                val printFragment = activity.printFragment
                // Without a print fragment nothing happens and the event is left to the view.
                if (printFragment !== null) {
                    printFragment.onReset()
                    val editMode = activity.editMode
                    // Text and foreground-icon modes both go back to image edit mode; any other
                    // mode only re-enables the toolbars.
                    if (editMode === EditModeKind.TEXT_EDIT_MODE) {
                        activity.enterImageEditMode()
                    } else if (editMode === EditModeKind.FG_ICON_EDIT_MODE) {
                        activity.enterImageEditMode()
                    } else {
                        activity.setToolbarsEnabled(true)
                    }
                }
                return false
            }
            1 -> {
                val gestureDetector = target as ScaleGestureDetector
                // The detector's return value is ignored; returning true keeps the rest of the
                // gesture coming here.
                gestureDetector.onTouchEvent(event)
                return true
            }
            else -> {
                // Masking with 255 drops the pointer-index bits, leaving the action: 0 is down, 1
                // is up, and move or cancel only pass through.
                val actionCode = event.action and 255
                val activity = target as TopScreenActivity
                if (actionCode != 0) {
                    if (actionCode == 1) {
                        val timer = Timer()
                        activity.autoScrollTimer = timer
                        // The first refresh runs 3000 ms after the finger lifts, then every 5000
                        // ms.
                        timer.scheduleAtFixedRate(UiRefreshTask(activity), 3000L, 5000L)
                    }
                } else {
                    activity.isAnimating = true
                    activity.isAutoScrollEnabled = false

                    // Cancel and purge stop pending refreshes, and the field is cleared so the
                    // next up starts from no timer.
                    val autoScrollTimer = activity.autoScrollTimer
                    autoScrollTimer?.cancel()
                    autoScrollTimer?.purge()
                    activity.autoScrollTimer = null
                    activity.topAnimator?.cancel()
                    (activity.binding.viewPager as ViewPager2).isUserInputEnabled = true
                }
                (activity.binding.viewPager as ViewPager2).dispatchTouchEvent(event)
                // Every event reaches the pager only by this forwarding, and returning true keeps
                // the whole gesture on this listener.
                return true
            }
        }
    }
}
