/*
 * Reacts to the outcome of an inbox request for the inbox screen. Each of the three outcomes ends
 * by calling setupListeners on the activity, and the two failing ones first show a message dialog
 * under the app title.
 */
package app.inbox2

import app.jalnetec.state.DialogUtils
import com.elsadex.instaxsquarelink.R
import com.elsadex.networkprint.ui.inbox.InboxActivity
import fennerio.ActivityRunnable

class InboxDialogCallback(private val activity: InboxActivity) : ActivityRunnable {

    override fun onSuccess(reactionCount: Int, messageType: String, fontColor: String, backgroundColor: String) {
        with(activity) {
            setupListeners()
        }
    }

    override fun onErrorCode(errorCode: Int) {
        with(activity) {
            // Code 1002 picks the device_forbidden_message text and any other code picks the
            // generic inbox error; the code is appended, so 500 gives the error text followed by
            // "(500)".
            val message = if (errorCode == 1002)
                R.string.device_forbidden_message
            else
                R.string.inbox_error_message
            val errorMessage = "${getString(message)} ($errorCode)"
            val alertTitle = getString(R.string.app_title)
            DialogUtils.showMessageDialog(this, "", errorMessage, alertTitle)
            setupListeners()
        }
    }

    override fun onFailure() {
        with(activity) {
            val errorMessage = getString(R.string.inbox_fail)
            val alertTitle = getString(R.string.app_title)
            DialogUtils.showMessageDialog(this, "", errorMessage, alertTitle)
            setupListeners()
        }
    }
}
