/*
 * Runs one step of splash start-up on the main thread, chosen by `kind`. Kind 0 either shows a
 * permission notice dialog, whose dismissal continues with `SplashStepAction` kind 0, or goes
 * straight to the permission request with `SplashStepAction` kind 1. Kind 1 posts the cached link
 * and opens the top screen. Any other kind reposts a kind-0 task to the main looper, so the
 * permission step never runs inline.
 */
package app.splash

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import core.AppContext
import app.callelix.DynamicLinkCheckEvent
import app.callelix.EventBus

class SplashStartupTask(
    private val activity: SplashActivity,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                if (AppContext.getPreferenceStore().shouldShowPermissionNotice()) {
                    // The notice text depends on Android 12 (SDK 31); `SplashStepAction` kind 0
                    // branches on the same level again after the dialog.
                    val message = if (Build.VERSION.SDK_INT >= 31) {
                        activity.getString(2131952153)
                    } else {
                        activity.getString(2131952027)
                    }
                    SplashActivity.showMessageDialog(activity, message, SplashStepAction(activity = activity, kind = 0))
                } else {
                    activity.checkAndRequestPermissions(SplashStepAction(activity = activity, kind = 1))
                }
            }
            1 -> {
                val bus = EventBus.instance
                // Sends whatever `cachedName` holds when this runs; `handleUrlResponse` sets it
                // only when the lookup returned status 0, so an earlier value or none may be sent.
                bus.post(DynamicLinkCheckEvent(WeldevikSquareLinkApplication.cachedName))
                val intent = Intent(activity, TopScreenActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    // The first assignment replaces any existing flags, and these lines OR in the
                    // rest, so all three end up set.
                    flags = flags or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    flags = flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // The literal text "null" is passed, not a missing extra, matching the
                    // fallback in `SplashStepAction` kind 4.
                    putExtra("pushRedirectUrl", "null")
                }
                activity.startActivity(intent)
            }
            else -> {
                val handler = Handler(Looper.getMainLooper())
                handler.post(SplashStartupTask(activity = activity, kind = 0))
            }
        }
        return
    }

}
