package registry

import analytics.WeldevikAnalytics

/** Where the settings callbacks find the analytics facade. */
object AnalyticsRegistry {
    @JvmStatic
    fun getAnalytics(): WeldevikAnalytics = WeldevikAnalytics.instance
}
