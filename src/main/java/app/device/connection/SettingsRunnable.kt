package app.device.connection

import analytics.WeldevikAnalytics

/** Kind 0: once analytics is set up after the user agreed, the new privacy choice is logged. */
class SettingsRunnable(private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) WeldevikAnalytics.instance.logPrivacySettings("on")
    }
}
