/*
 * Handles the inbox screen's buttons, and the action code fixed for each instance chooses what
 * happens: scrolling to the top, opening the anniversary list, running a deferred task, or showing
 * the network guidance dialog. The work is done through the activity's binding and fragment
 * manager.
 */
package app.inbox2

import app.animation.AnimationHelper
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.inbox.Task2
import com.elsadex.networkprint.ui.anniversary.AnniversaryListActivity
import com.elsadex.networkprint.ui.inbox.InboxActivity

class InboxActionClickListener(private val activity: InboxActivity,
                               private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        with(activity) {
            when (action) {
                0 ->
                    binding.scrollView.fullScroll(View.FOCUS_UP)
                1 -> {
                    val i = Intent(this@with, AnniversaryListActivity::class.java)
                    i.putExtra("is_from_anniversary_notification", false)
                    startActivity(i)
                }
                2 ->
                    AnimationHelper.runDeferred(activity, Task2(activity, 1))
                else -> {
                    val guideFragment = GuidanceFragment()
                    val args = Bundle().apply { putBoolean("isNetworkPrint", true) }
                    guideFragment.arguments = args
                    guideFragment.show(supportFragmentManager, "network_help_dialog")
                }
            }
        }
    }
}
