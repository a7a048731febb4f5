package clicks

import android.view.View
import app.print.BaseScreenActivity

/** Kind 10: the header's printer area opens the printer pairing screen. */
class ActivityClickListener(private val activity: BaseScreenActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (kind == 10) activity.onBluetoothSettingsClick()
    }
}
