package analytics

import android.adservices.measurement.DeletionRequest
import android.adservices.measurement.MeasurementManager
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.webkit.WebView
import app.imageeditor.ui.PrintLogCoroutine
import app.jalnetec.display.Region
import app.measurement.MeasurementService
import app.prefs.PreferenceStore
import app.topscreen.RemoteCarouselConfig
import bluetooth.service.StandInPrinterLink
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.startup.PrivacyPolicyActivity
import com.elsadex.instaxsquarelink.ui.startup.TermsAndConditionsActivity
import com.elsadex.instaxsquarelink.ui.topscreen.RemoteCarouselDataModel
import com.google.mlkit.common.MlKitException
import com.google.mlkit.common.internal.CommonComponentRegistrar
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.internal.VisionCommonRegistrar
import com.google.mlkit.vision.text.internal.TextRegistrar
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.AnalyticsLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Locale

/** The remaining public calls: photo analysis at print time, ads measurement, policy links, carousel data. */
@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun printedPhotoWhoseTextCantBeReadLogsNothing() {
        // On a device the ML Kit library manifests' init provider does this; Robolectric reads the app manifest alone.
        if (runCatching { MlKitContext.getInstance() }.isFailure) {
            MlKitContext.initialize(context, listOf(CommonComponentRegistrar(), VisionCommonRegistrar(), TextRegistrar()))
        }
        WeldevikAnalytics.getInstance().setup(context, true)
        val file = File(context.cacheDir, "printed.png")
        val photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(context, ImageEditorActivity::class.java).putExtra("printType", 1).putExtra("filePath", file.path)
        val editor = Robolectric.buildActivity(ImageEditorActivity::class.java, intent).setup().get()
        fun photoEvents() = AnalyticsLogger.instance.events.count { it.first == AnalyticsEvent.PRINT_IMAGE.value }
        val before = photoEvents()

        // As after a print: the Latin text recognizer needs Google Play services' vision module (absent on
        // this JVM), so its task fails, the analyzer gives no result and no photo event is logged.
        val job = editor.uiScope.value.launch(block = PrintLogCoroutine(editor, null))
        StandInPrinterLink.await { job.isCompleted }
        assertEquals(before, photoEvents())
        val image = InputImage.fromFilePath(context, Uri.fromFile(file))
        assertTrue(runCatching { runBlocking { editor.mlKitAnalyzer.recognizeText(image) } }.exceptionOrNull() is MlKitException)
        assertNull(runBlocking { editor.mlKitAnalyzer.analyzeImage(Uri.fromFile(file)) })
    }

    @Test
    fun measurementCallsReachThePlatformManager() {
        val service = MeasurementService(context)
        // With no AdServices service on this device the platform reports the API as disabled...
        assertEquals(MeasurementManager.MEASUREMENT_API_STATE_DISABLED, runBlocking { service.getApiStatus() })
        // ...and answers registrations and deletions with its failure.
        val calls = listOf<suspend () -> Unit>(
            { service.registerTrigger(Uri.parse("https://localhost/trigger")) },
            { service.deleteRegistrations(DeletionRequest.Builder().build()) },
        )
        for (call in calls) {
            val failure = runCatching { runBlocking { call() } }.exceptionOrNull()
            assertTrue(failure is IllegalStateException)
            assertEquals("Unable to find the service", failure!!.message)
        }
    }

    @Test
    fun policyPagesMapToTheRegionsUrls() {
        fun page(screen: Class<out Activity>): String? =
            shadowOf(Robolectric.buildActivity(screen).setup().get().findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        val base = "file:///android_asset/fg_terms_of_use"
        assertEquals("$base/TermsAndConditions/terms_of_use.html", page(TermsAndConditionsActivity::class.java))
        PreferenceStore.instance.appRegion = Region.US
        assertEquals("$base/privacy_policy/US/privacy_policy.html", page(PrivacyPolicyActivity::class.java))
    }

    @Test
    fun carouselDataIsTakenForTheLocaleOrElseEnUs() {
        val json = """{"en_US":[{"url":"https://localhost/en","image":"en.png"}],"fr_FR":[{"url":"https://localhost/fr","image":"fr.png"}],
            "zh_CN":[{"url":"https://localhost/zh","image":"zh.png"}]}"""
        fun urlsIn(locale: Locale): List<String> {
            Locale.setDefault(locale)
            var models: List<*>? = null
            RemoteCarouselConfig.parseCarouselData(json) { models = it as List<*>; Unit }
            return models!!.map { (it as RemoteCarouselDataModel).url }
        }
        val default = Locale.getDefault()
        try {
            assertEquals(listOf("https://localhost/fr"), urlsIn(Locale.FRANCE))
            // A Chinese locale with a script is looked up by its language and country alone.
            assertEquals(listOf("https://localhost/zh"), urlsIn(Locale.Builder().setLanguage("zh").setRegion("CN").setScript("Hans").build()))
            assertEquals(listOf("https://localhost/en"), urlsIn(Locale.GERMANY))
        } finally {
            Locale.setDefault(default)
        }
    }
}
