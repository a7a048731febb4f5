/*
 * Handles the result code of the analytics status request sent from the settings screen. It always
 * dismisses the passed dialog, and shows an error dialog for any code other than 0. On 0, it
 * brings the stored analytics flag, the loader and d_2.m() in line with the enable choice and the
 * stored region.
 */
package app.device.connection

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.jalnetec.display.Region
import app.jalnetec.state.DialogActionClickListener
import app.bridge.BridgeRunnable as ContextTask
import core.AppContext
import app.imageeditor.ui.CancelClickListener
import app.settings.AppHelper
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity

class ConnectResultHandler(val dialog: Dialog, val enable: Boolean, val activity: SettingsActivity) : Function1<Int?, Unit> {

    override fun invoke(code: Int?) {
        val dialog = this.dialog
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        val context = activity as Context
        // A null code also counts as failure. The code is appended to the message, so null shows
        // as the text "null".
        if (code == null || code != 0) {
            val message = context.getString(R.string.error_code_analytics) + code
            val ok_text = context.getString(R.string.ok_button_text)
            val cancel_function = CancelClickListener(15)
            AlertDialog.Builder(context).apply {
                setTitle("")
                setMessage(message)
                setCancelable(false).setPositiveButton(ok_text, DialogActionClickListener(4, cancel_function))
                show()
            }
            return
        }
        // The stored region compared with Region.EU decides below whether d_2.m() is enabled or
        // disabled.
        val region = Region.EU
        if (enable) {
            // Only a change from disabled does the enabling work, so a repeated enable does not
            // attach or set up the loader again.
            if (!AppContext.preferences().isAnalyticsEnabled()) {
                AppContext.preferences().setAnalyticsEnabled(true)
                AppHelper.getLoaderInstance().attach(context)
                AppHelper.getLoaderInstance().setup(context, true)
                // SettingsRunnable(0) runs on the main thread one second later.
                Handler(Looper.getMainLooper()).postDelayed(SettingsRunnable(0), 1000L)
            }
            if (AppContext.preferences().region() == region) {
                com.bumptech.glide.d_2.m().prepare(context)
                com.bumptech.glide.d_2.m().setEnabled(context, true)
            }
        } else {
            // Consent "no" is sent before the flag is cleared. The ContextTask runs on the main
            // thread one second later.
            if (AppContext.preferences().isAnalyticsEnabled()) {
                AppHelper.getLoaderInstance().setConsent("no")
                AppContext.preferences().setAnalyticsEnabled(false)
                Handler(Looper.getMainLooper()).postDelayed(ContextTask(context, 19), 1000L)
            }
        }
        // Runs after either branch. When analytics ends up enabled and the region is not EU,
        // d_2.m() is disabled, so an enable in another region leaves it off. After a disable the
        // flag is false, so this step is skipped.
        if (AppContext.preferences().isAnalyticsEnabled() && AppContext.preferences().region() != region) {
            com.bumptech.glide.d_2.m().setEnabled(context, false)
        }
    }
}
