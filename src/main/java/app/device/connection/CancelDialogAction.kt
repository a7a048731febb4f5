/*
 * Dialog callback that sets enabled on the job held in resultRef, if there is one, dismisses the
 * dialog and clears FLAG_KEEP_SCREEN_ON so the screen may sleep again. Both kind branches run the
 * same steps.
 */
package app.device.connection

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.view.WindowManager
import printer.weldevik.WeldevikTask as BaseJob
import printer.weldevik.WeldevikTask as CancellableJob
import kotlin.jvm.internal.Ref

class CancelDialogAction(
    @JvmField val resultRef: Ref.ObjectRef<*>,
    @JvmField val activity: Activity,
    @JvmField val kind: Int,
) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        when (kind) {
            0 -> {
                // The ref is read when the action runs, so a job stored after this action was
                // created is still reached; an empty ref just skips the flag.
                val job: BaseJob? = resultRef.element as CancellableJob?
                if (job != null) {
                    job.enabled = true
                }
                dialog.dismiss()
                val window: Window? = activity.window
                window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }

            else -> {
                val job: BaseJob? = resultRef.element as CancellableJob?
                if (job != null) {
                    job.enabled = true
                }
                dialog.dismiss()
                val window: Window? = activity.window
                window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }
}
