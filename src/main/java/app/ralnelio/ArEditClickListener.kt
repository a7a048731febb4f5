/*
 * A click listener whose single action is chosen at construction by caseIndex. The actions are:
 * reset the screen, clear both drawing views and restore a tool icon, reopen the image editor,
 * show a dialog whose message comes from a string resource, or finish the activity. The clicked
 * view itself is never read.
 */
package app.ralnelio

import android.content.Intent
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import app.jalnetec.display.PrintContentType
import app.jalnetec.state.DialogUtils
import app.imageeditor.ui.DialogConfigurer
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

/**
 * caseIndex never changes after construction; any value other than 0 to 3 makes every click finish
 * the activity.
 */
class ArEditClickListener(private val activity: ArEditScreenActivity, private val caseIndex: Int): View.OnClickListener {
    override fun onClick(p0: View?) {

        when(caseIndex){
            0 ->{
                activity.resetScreen()

                return
            }

            // Reset the tool icon and clear both drawing views
            1 ->{
                activity.binding.standardFilterImage.setImageDrawable(ContextCompat.getDrawable(activity, 2131231202))
                val firstDrawingView = activity.binding.standardFilterButton
                // Clearing paths does not repaint on its own; invalidate asks each view to redraw
                // without the removed strokes.
                firstDrawingView.paths.clear()
                firstDrawingView.invalidate()
                val secondDrawingView = activity.binding.priceAnimationInner
                secondDrawingView.paths.clear()
                secondDrawingView.invalidate()
                return
            }
            2 ->{
                val imageEditorIntent = Intent(activity, ImageEditorActivity::class.java)
                // With REORDER_TO_FRONT, an ImageEditorActivity that already exists in the task is
                // brought forward instead of a new one being created.
                imageEditorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                // The bubble extras are added only when the class-level currentEditType is BUBBLE.
                if (ArEditScreenActivity.currentEditType == PrintContentType.BUBBLE){
                    imageEditorIntent.putExtra("isFromExitPreview", true)
                    imageEditorIntent.putExtra("bubbleOffset",  activity.bubbleOffset)
                }
                activity.startActivity(imageEditorIntent)
                // ArEditRunnable in mode 3 is posted 200 ms after startActivity, so it runs on the
                // main thread after this click has returned.
                Handler(activity.mainLooper).postDelayed(ArEditRunnable(activity, 3), 200)
                return
            }
            3 ->{
                val message = activity.getString(2131951688)
                DialogUtils.showDialog(activity, message, DialogConfigurer(18), 2)
                return
            }
            else ->{
                activity.finish()
                return
            }
        }
    }
}
