package store

import analytics.WeldevikAnalytics

/** Where the save-to-gallery screen reads whether analytics may be sent. */
object ColorResultStore {
    @JvmStatic
    fun getAnalyticsManager(): WeldevikAnalytics = WeldevikAnalytics.instance
}
