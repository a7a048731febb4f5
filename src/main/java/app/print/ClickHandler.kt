package app.print

import android.view.View

/**
 * OnClickListener used by BaseScreenActivity for its various clickable header elements.
 * Kind selects which BaseScreenActivity method to invoke:
 *   0 -> backClick, 1 -> topClick, 2 -> topClick, otherwise -> onBluetoothSettingsClick
 */
class ClickHandler(private val activity: BaseScreenActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Kinds 0 to 2 need a non-null view and throw NullPointerException without one. Other
        // kinds ignore the view.
        when (kind) {
            0 -> activity.backClick(v!!)
            1 -> activity.topClick(v!!)
            2 -> activity.topClick(v!!)
            else -> activity.onBluetoothSettingsClick()
        }
    }
}
