package app.device.connection

import android.app.Activity
import androidx.activity.OnBackPressedCallback

/** Kind 1: back on the printer pairing screen closes it. */
class ScreenBackCallback(private val activity: Activity, private val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (kind == 1) activity.finish()
    }
}
