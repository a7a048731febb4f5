package app.colorpicker2

import android.view.View
import app.bridge.DelegatingHandler

/**
 * Tap on a print history row. [state] 1 (uploaded AR print) and 2 (other print) open the
 * preview; 0 (AR print still uploading) asks first.
 */
class ItemClickHandler(val adapter: ImageHistoryAdapter, val position: Int, val state: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        (adapter.callback as DelegatingHandler).onHistoryItemSelected(position, state != 0)
    }
}
