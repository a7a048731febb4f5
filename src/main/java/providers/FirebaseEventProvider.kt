package providers

import logging.AnalyticsLogger

/** Hands out the consent-bound analytics logger. */
object FirebaseEventProvider {
    @JvmStatic
    fun getFirebaseLogger(): AnalyticsLogger = AnalyticsLogger.instance
}
