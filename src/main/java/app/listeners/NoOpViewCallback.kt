package app.listeners

import android.view.View

/**
 * Page callback of the guidance pager; the pages need nothing beyond their layout.
 */
class NoOpViewCallback : (View, Int) -> Unit {
    override fun invoke(view: View, position: Int) = Unit
}
