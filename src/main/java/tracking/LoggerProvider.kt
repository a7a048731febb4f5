/*
 * Returns WeldevikAnalytics.instance through one static method that Java code can call.
 */
package tracking

import analytics.WeldevikAnalytics

object LoggerProvider {
    @JvmStatic
    fun logger(): WeldevikAnalytics = WeldevikAnalytics.instance
}
