/*
 * This Robolectric test checks where WeldevikAnalytics sends a print-failure event. It counts the
 * print_failure entries held by AnalyticsLogger and by AppRepository before and after each log
 * call. Counts are compared with the starting values, since both sinks keep earlier events. setup
 * is called again after each change of region or consent, as the test expects the choice of sinks
 * to be made there.
 */
package analytics

import app.jalnetec.display.Region
import app.prefs.PreferenceStore
import logging.AnalyticsLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.AppRepository

/** Where the analytics log calls go: the consent-bound logger and the EU-only tracker. */
@RunWith(RobolectricTestRunner::class)
class WeldevikAnalyticsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val analytics = WeldevikAnalytics.getInstance()

    /**
     * Counts only print_failure entries, so events of other kinds in the same logger don't affect
     * the comparison.
     */
    private fun loggedFailures() = AnalyticsLogger.instance.events.count { it.first == "print_failure" }

    private fun trackedFailures() = AppRepository.instance.events.count { it.first == "print_failure" }

    @Test
    fun logCallsReachOnlyTheSinksTheSetupAllows() {
        // Without consent neither sink records.
        PreferenceStore.instance.appRegion = Region.EU
        // Region EU without consent: the test expects neither count to move.
        analytics.setup(context, false)
        val logged = loggedFailures()
        val tracked = trackedFailures()
        // The same type, device and code are logged each time, so only setup decides which counts
        // change.
        analytics.logPrintFailure(PrintType.values().first(), "device-1", 1045)
        assertEquals(logged, loggedFailures())
        assertEquals(tracked, trackedFailures())

        // With consent in the EU both record, with the same parameters.
        analytics.setup(context, true)
        analytics.logPrintFailure(PrintType.values().first(), "device-1", 1045)
        assertEquals(logged + 1, loggedFailures())
        assertEquals(tracked + 1, trackedFailures())
        // The error code is passed as the Int 1045 and must come back as the string "1045" from
        // each sink.
        assertEquals("1045", AnalyticsLogger.instance.events.last().second.getString("error_code"))
        assertEquals("1045", AppRepository.instance.events.last().second.values["error_code"])

        // Outside the EU the tracker stays off even with consent.
        PreferenceStore.instance.appRegion = Region.US
        analytics.setup(context, true)
        analytics.logPrintFailure(PrintType.values().first(), "device-1", 1045)
        assertEquals(logged + 2, loggedFailures())
        // The tracker count stays at its earlier value of tracked + 1, while the logger reaches
        // logged + 2.
        assertEquals(tracked + 1, trackedFailures())
        // With consent given, analytics stays enabled even though the region keeps the tracker
        // from recording.
        assertTrue(analytics.isEnabled)
    }
}
