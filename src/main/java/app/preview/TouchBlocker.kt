package app.preview

import android.view.MotionEvent
import android.view.View

/** Kind 2 keeps a page at its own scale: touches with more than one finger (pinch zoom) are eaten. */
class TouchBlocker(val kind: Int) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean = event.pointerCount > 1
}
