/*
 * Finishes setting up a text box once its view has been laid out. On the first global layout it
 * unregisters itself, hides the box's controls, deselects it, and sizes the resize frame from the
 * two extra sizes it was given. It then refits the text and, 100 ms later, hands the frame, those
 * sizes and the saved translation and rotation to a StickerPlacer.
 */
package app.editor.ui

import android.os.Handler
import android.support.v4.media.a_2
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import app.overlay.OverlayTouchListener
import com.elsadex.instaxsquarelink.R
import com.dordato.texteditor.texteditor.components.AutoResizeTextView

class TextBoxLayoutListener(
    val childView: View,
    val textOverlayManager: TextOverlayManager,
    private val colorCode: Int,
    private val textBackgroundColorResId: Int,
    private val translationX: Float,
    private val translationY: Float,
    private val rotation: Float
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {

        // Removing itself first makes this a one-shot listener; otherwise every later layout pass
        // would reset the box's size and selection again.
        childView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        textOverlayManager.hideControls(childView)
        //Hide the Handles
        childView.findViewById<TextView>(R.id.textView)
            .setOnTouchListener(OverlayTouchListener(textOverlayManager, childView, 1))
        textOverlayManager.activeView = null

        val textView = childView.findViewById<AutoResizeTextView>(R.id.textView)
        val frameView = childView.findViewById<FrameLayout>(R.id.text_resize_ll)

        // Both sizes are a_2.j(52f) plus a constructor value, so colorCode is added to the height
        // and textBackgroundColorResId to the width.
        val frameHeight = a_2.j(52f) + colorCode

        val textWidth = a_2.j(52f) + textBackgroundColorResId

        frameView.layoutParams.height = frameHeight
        frameView.layoutParams.width = textWidth

        textView.adjustTextSize()
        frameView.requestLayout()

        // StickerPlacer runs on this thread's looper after the requestLayout above, with the same
        // width and height written here.
        Handler().postDelayed(
            StickerPlacer(
                frameView, translationX, translationY, rotation, textView, textWidth, frameHeight,
                childView
            ), 100
        )
    }

}
