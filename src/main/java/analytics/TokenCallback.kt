package analytics

import app.print.BaseScreenActivity

/** Kind 0: with the push token at hand, registers it with the analytics for an image shared to the app (source "share"). */
class TokenCallback(
    private val analytics: WeldevikAnalytics,
    private val activity: BaseScreenActivity,
    private val source: String,
    private val kind: Int
) : (String?) -> Unit {
    override fun invoke(token: String?) {
        analytics.registerPushToken(token, source, activity)
    }
}
