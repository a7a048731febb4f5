package app.print

import android.view.View

/**
 * What a [BaseEditFragment] needs from its host activity.
 */
interface BaseEditFragmentListener {
    fun setSwipeToPrintToView(view: View)
}
