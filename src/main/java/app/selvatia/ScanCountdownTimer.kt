/*
 * Gives weak tracking ten seconds, with one-second ticks that do nothing. It then hides the
 * pending result and clears trackingFlag, so ArTrackingListener draws the overlay with 123.
 */
package app.selvatia

import android.os.CountDownTimer
import android.view.View
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import com.google.ar.sceneform.Node
import kotlin.jvm.internal.Ref

class ScanCountdownTimer(val activity: ArScannerActivity, val trackingFlag: Ref.BooleanRef
) : CountDownTimer(10000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {

    }

    override fun onFinish() {
        trackingFlag.element = false
        activity.pendingResult?.let {
            when (it) {
                is Node -> {
                    it.isEnabled = false
                }
                is View -> {
                    it.alpha = 0f
                }
            } }
        // activity.countDownTimer still holds this timer afterwards, so ArTrackingListener starts
        // no new one until full tracking nulls the field.
        this.cancel()
    }
}
