package providers

import app.prefs.PreferenceStore
import logging.AnalyticsLogger

/** The preference store and the consent-bound event logger under the names the screens use. */
object Providers {
    @JvmStatic
    fun preferences(): PreferenceStore = PreferenceStore.instance

    @JvmStatic
    fun preferenceStore(): PreferenceStore = PreferenceStore.instance

    @JvmStatic
    fun eventReporter(): AnalyticsLogger = AnalyticsLogger.instance

    @JvmStatic
    fun bundleLogger(): AnalyticsLogger = AnalyticsLogger.instance
}
