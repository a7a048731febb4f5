package app.ar.editors

import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity

/** Condition of the AR doodle panel's lists: taps are ignored while it answers true. */
class DrawingAction(private val activity: ArEditScreenActivity) : () -> Any? {
    override fun invoke(): Any? = ArEditScreenActivity.isSeekBarMoved(activity)
}
