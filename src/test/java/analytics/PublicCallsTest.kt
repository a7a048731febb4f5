/*
 * These Robolectric tests cover three public paths. MeasurementService is checked against the
 * platform MeasurementManager. The terms and privacy screens are checked for the asset pages they
 * load into their WebView. RemoteCarouselConfig is checked for the carousel entries it picks from
 * the default locale. Each test drives the real class and checks only what comes out. The locale
 * test changes the process-wide default locale and puts the original back.
 */
package analytics

import android.adservices.measurement.DeletionRequest
import android.adservices.measurement.MeasurementManager
import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import app.jalnetec.display.Region
import app.measurement.MeasurementService
import app.prefs.PreferenceStore
import app.topscreen.RemoteCarouselConfig
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.startup.PrivacyPolicyActivity
import com.elsadex.instaxsquarelink.ui.startup.TermsAndConditionsActivity
import com.elsadex.instaxsquarelink.ui.topscreen.RemoteCarouselDataModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

/** The remaining public calls: ads measurement, policy links, carousel data. */
@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun measurementCallsReachThePlatformManager() {
        // Built on the Robolectric application, so its calls go to the device's own AdServices
        // manager.
        val service = MeasurementService(context)
        // With no AdServices service on this device the platform reports the API as disabled...
        assertEquals(MeasurementManager.MEASUREMENT_API_STATE_DISABLED, runBlocking { service.getApiStatus() })
        // ...and answers registrations and deletions with its failure.
        val calls = listOf<suspend () -> Unit>(
            { service.registerTrigger(Uri.parse("https://localhost/trigger")) },
            { service.deleteRegistrations(DeletionRequest.Builder().build()) },
        )
        // Both calls must fail the same way; runCatching turns each thrown exception into a value,
        // so the loop checks every call instead of stopping at the first.
        for (call in calls) {
            val failure = runCatching { runBlocking { call() } }.exceptionOrNull()
            assertTrue(failure is IllegalStateException)
            // Reached only when the failure is an IllegalStateException, so the !! cannot meet
            // null here.
            assertEquals("Unable to find the service", failure!!.message)
        }
    }

    @Test
    fun policyPagesMapToTheRegionsUrls() {
        // Creates and fully sets up the screen, then reads the last URL its WebView was asked to
        // load, as recorded by Robolectric's shadow; null when nothing was loaded.
        fun page(screen: Class<out Activity>): String? =
            shadowOf(Robolectric.buildActivity(screen).setup().get().findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        val base = "file:///android_asset/fg_terms_of_use"
        // The terms page has no region in its path.
        assertEquals("$base/TermsAndConditions/terms_of_use.html", page(TermsAndConditionsActivity::class.java))
        // The privacy page is chosen by the stored region, so the region is set before that
        // activity is built; US leads to the privacy_policy/US folder.
        PreferenceStore.instance.appRegion = Region.US
        assertEquals("$base/privacy_policy/US/privacy_policy.html", page(PrivacyPolicyActivity::class.java))
    }

    @Test
    fun carouselDataIsTakenForTheLocaleOrElseEnUs() {
        val json = """{"en_US":[{"url":"https://localhost/en","image":"en.png"}],"fr_FR":[{"url":"https://localhost/fr","image":"fr.png"}],
            "zh_CN":[{"url":"https://localhost/zh","image":"zh.png"}]}"""
        // Sets the default locale, parses the JSON and collects the url of each model handed to
        // the callback; if the callback has not run by the time parseCarouselData returns, models
        // stays null and the !! fails the test.
        fun urlsIn(locale: Locale): List<String> {
            Locale.setDefault(locale)
            var models: List<*>? = null
            RemoteCarouselConfig.parseCarouselData(json) { models = it as List<*>; Unit }
            return models!!.map { (it as RemoteCarouselDataModel).url }
        }
        // The default locale is shared by the whole process, so the original is kept and restored
        // in finally even when an assertion fails.
        val default = Locale.getDefault()
        try {
            // France has its own fr_FR entry, so only that list is returned.
            assertEquals(listOf("https://localhost/fr"), urlsIn(Locale.FRANCE))
            // A Chinese locale with a script is looked up by its language and country alone.
            assertEquals(listOf("https://localhost/zh"), urlsIn(Locale.Builder().setLanguage("zh").setRegion("CN").setScript("Hans").build()))
            // The JSON has no de_DE entry, so the en_US list is used instead.
            assertEquals(listOf("https://localhost/en"), urlsIn(Locale.GERMANY))
        } finally {
            Locale.setDefault(default)
        }
    }
}
