package app.listener

import android.view.View
import app.colorpicker2.ImageHistoryAdapter
import app.topscreen.TopScreenCarouselCallback

/**
 * Tap on a home carousel item: kind 6 hands the item's position to the carousel callback.
 */
class ClickListener(val adapter: ImageHistoryAdapter, val position: Int, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        (adapter.callback as TopScreenCarouselCallback).invoke(position)
    }
}
