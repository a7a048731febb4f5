package config

import analytics.WeldevikAnalytics

/** Where the AR screens read whether analytics may be sent. */
object ConfigProvider {
    @JvmStatic
    fun analyticsConfig(): WeldevikAnalytics = WeldevikAnalytics.instance
}
