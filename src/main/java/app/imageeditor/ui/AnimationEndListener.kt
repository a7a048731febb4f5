/*
 * Picks the next print step when an animation ends, using the controller's printing and stopped
 * flags; the finish status and cancel error are held only to be passed to
 * DispatchHolder.dismissAll.
 */
package app.imageeditor.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.bluetooth.PrinterStatus
import app.dispatch.DispatchHolder
import app.weldevik.WeldevikError

class AnimationEndListener(
    val controller: PrintController,
    val onFinished: PrinterStatus?,
    val onCancel: WeldevikError?
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // The printing check comes first, so stopped is consulted only once printing is false.
        if (controller.printing) {
            DispatchHolder.dismissAll(controller, onFinished, onCancel)
            return
        }
        if (controller.stopped) {
            controller.initPrinter()
        } else {
            controller.runAfterDismiss(ActionTask(controller, 1))
        }
    }
}
