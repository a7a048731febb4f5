/*
 * Swaps on-screen status views when an animation ends, and the mode given at construction picks
 * which views change. Mode 0 replaces the 'Sending' text with the 'Good Luck' text and schedules a
 * TimeoutRunnable on the main thread. Any other mode reveals goodLuckConstraintLayout. The start,
 * cancel and repeat callbacks have no branches, so they do nothing.
 */
package app.imageeditor.ui

import android.animation.Animator
import android.os.Handler
import android.os.Looper
import android.view.View
import app.timeout.TimeoutRunnable
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class GoodLuckAnimationListener(private val activity: ImageEditorActivity,
                                private val mode: Int) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        when (mode) {
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            0 -> {
                // Hide the 'Sending' text
                activity.binding.txtSending.visibility = View.GONE

                // Show the 'Good Luck' text
                activity.binding.txtGoodLuck.visibility = View.VISIBLE

                // The delay is in milliseconds, so the runnable fires 2 seconds after the 'Good
                // Luck' text appears. The main-looper Handler runs it on the UI thread.
                Handler(Looper.getMainLooper()).postDelayed(
                    TimeoutRunnable(
                        activity,
                        4
                    ), 2000
                )
            }

            else -> {
                // Every mode other than 0 lands here, and nothing further is scheduled.
                activity.binding.goodLuckConstraintLayout.visibility = View.VISIBLE
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        when (mode) {
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
        when (mode) {
        }
    }


}
