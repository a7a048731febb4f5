package com.elsadex.instaxsquarelink.ui.startup

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import app.api.StandIn
import app.jalnetec.display.Region
import app.prefs.PreferenceStore
import app.printer2.ServerEnvironment
import app.settings.AppHelper
import app.splash.SplashStepAction
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity
import com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.elsadex.networkprint.NetworkPrintSplit
import com.elsadex.networkprint.ui.inbox.InboxActivity
import logging.AnalyticsLogger
import analytics.tracking.AnalyticsTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Start-up: the splash screen's routing and the consent screens that follow it. */
@RunWith(RobolectricTestRunner::class)
class StartupFlowTest {
    private val store get() = PreferenceStore.instance
    private val prefs get() = store.preferences
    private val splashes = ArrayList<ActivityController<SplashActivity>>()

    @Before
    fun setUp() {
        WeldevikSquareLinkApplication.cachedName = null
        // The permissions start-up asks for are granted, so no system dialog comes up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT", "android.permission.POST_NOTIFICATIONS",
            "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
        )
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A splash waits on a thread of its own for its animation to end; the looper's clock runs the animation. */
    private fun splashWaitRunning() = Thread.getAllStackTraces().values.any { trace ->
        trace.any { it.className == "app.jalnetec.tasks.TaskRunnable" }
    }

    /** Runs the splash animation until the splash goes on by itself: a dialog or the next screen. */
    private fun awaitSplashEnd(splash: SplashActivity) {
        val until = System.currentTimeMillis() + 10_000
        while (ShadowAlertDialog.getLatestAlertDialog() == null && shadowOf(splash).peekNextStartedActivity() == null) {
            check(System.currentTimeMillis() < until) { "the splash did not end" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * Each splash is closed (its animation load stops) and its animation wait ends in its own test,
     * not in a later one.
     */
    @After
    fun endSplashAnimations() {
        splashes.forEach { it.pause().stop().destroy() }
        val until = System.currentTimeMillis() + 10_000
        while (splashWaitRunning() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        idle()
    }

    private fun splash(intent: Intent? = null): SplashActivity {
        val controller = if (intent == null) Robolectric.buildActivity(SplashActivity::class.java)
        else Robolectric.buildActivity(SplashActivity::class.java, intent)
        splashes.add(controller)
        return controller.setup().get()
    }

    /** The screen [from] started next, checked to be [expected], and brought up. */
    private fun <T : Activity> next(from: Activity, expected: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(expected.name, intent.component?.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        idle()
    }

    private fun markOnboardingDone() {
        prefs.edit().putBoolean("isLatestTermsAndConditionAccepted", true).putBoolean("isRegionSelected", true)
            .putBoolean("isLogDescriptionShown", true).putBoolean("isTermsAndConditionOpted", true)
            .putInt("CurrentPrivacyPolicyVersion", 1).putBoolean("isFirstRun", false).commit()
    }

    @Test
    fun firstLaunchAsksEachConsentThenShowsGuidanceAndTheTopScreen() {
        val splash = splash()
        // The end of the splash animation: the permission notice of a first start, then the routing.
        awaitSplashEnd(splash)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        val terms = next(splash, TermsAndConditionsActivity::class.java)
        click(terms, R.id.continue_button)
        assertTrue(prefs.getBoolean("isLatestTermsAndConditionAccepted", false))

        val area = next(terms, UsageAreaSelectionActivity::class.java)
        area.findViewById<RadioButton>(R.id.third_area_button)!!.performClick()
        click(area, R.id.continue_layout)
        assertEquals(Region.EU, store.appRegion)
        assertTrue(prefs.getBoolean("isRegionSelected", false))

        // Outside CN and WW the log collection notice comes next.
        val log = next(area, LogCollectionInformationActivity::class.java)
        click(log, R.id.btn_next_layout)
        assertTrue(prefs.getBoolean("isLogDescriptionShown", false))

        val privacy = next(log, PrivacyPolicyActivity::class.java)
        click(privacy, R.id.content_layout_first)
        assertTrue(prefs.getBoolean("isTermsAndConditionOpted", false))
        assertTrue(store.isAnalyticsEnabled())
        assertTrue(AnalyticsLogger.instance.collectionEnabled)

        // A first start shows the app's guidance; its dialog leads on to the top screen.
        val guidance = next(privacy, GuidanceActivity::class.java)
        click(guidance, R.id.guidance_start)
        assertTrue(prefs.getBoolean("isFirstGuidanceCompleted", false))
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_left)!!.performClick()
        idle()
        assertEquals(TopScreenActivity::class.java.name, shadowOf(guidance).nextStartedActivity.component?.className)
    }

    @Test
    fun privacyDisagreeTurnsAnalyticsOff() {
        prefs.edit().putInt("currentAppRegion", Region.EU.value).commit()
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        click(privacy, R.id.content_layout_first)
        assertTrue(AnalyticsTracker.instance.enabled)

        val again = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        click(again, R.id.content_layout_second)
        assertFalse(store.isAnalyticsEnabled())
        assertTrue(prefs.getBoolean("isTermsAndConditionOpted", false))
    }

    @Test
    fun laterLaunchGoesStraightToTheTopScreen() {
        markOnboardingDone()
        val splash = splash()
        awaitSplashEnd(splash)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val top = shadowOf(splash).nextStartedActivity
        assertEquals(TopScreenActivity::class.java.name, top.component?.className)
        assertEquals("null", top.getStringExtra("pushRedirectUrl"))
    }

    @Test
    fun aValidRedirectUrlIsKeptForTheTopScreenAndAnInvalidOneDropped() {
        markOnboardingDone()
        val url = "https://example.com/news"
        val splash = splash(Intent().putExtra("redirect_url", url))
        assertEquals(url, splash.redirectIntent?.data.toString())
        SplashStepAction(splash, 4).invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.toList()
        // As task root the top screen gets the link; otherwise the link itself is opened as well.
        assertTrue(started.any { it.getStringExtra("pushRedirectUrl") == url || it.dataString == url })

        assertNull(splash(Intent().putExtra("redirect_url", "not a link")).redirectIntent)
    }

    @Test
    fun aPrintsLinkThatStartsTheAppOpensTheInboxWithThePrint() {
        markOnboardingDone()
        NetworkPrintSplit.load()
        prefs.edit().putBoolean("isNetworkPrintFirstRun", false).commit()
        val server = StandIn.start()
        try {
            val uid = StandIn.publishPrint()
            StandIn.actAs("recipient")
            // The app is not running: the link's VIEW intent starts the splash as the task's root.
            val splash = splash(Intent(Intent.ACTION_VIEW, Uri.parse(ServerEnvironment.PROD.url + "?uid=$uid&dataserver=1")))
            assertTrue(splash.isTaskRoot)
            awaitSplashEnd(splash)
            val top = next(splash, TopScreenActivity::class.java)
            idle()
            val download = next(top, DynamicLinkDownloaderActivity::class.java)
            StandIn.waitFor { download.isFinishing }
            val inbox = next(download, InboxActivity::class.java)
            assertEquals(1, inbox.binding.inboxList.adapter!!.itemCount)
            assertEquals(1, AppHelper.getPoolInstance().getInboxMessageByServerUid(uid)!!.messageType)
        } finally {
            StandIn.stop(server)
        }
    }

    /** The routing rules of [SplashStepAction] kind 4: versions and regions decide the next screen. */
    @Test
    fun routingReasksOnNewVersionsAndSkipsScreensByRegion() {
        fun routeFrom(setUp: () -> Unit): String? {
            prefs.edit().clear().commit()
            markOnboardingDone()
            setUp()
            val splash = splash()
            SplashStepAction(splash, 4).invoke()
            return shadowOf(splash).nextStartedActivity?.component?.className
        }
        // A new privacy policy version (the stored one is older) asks for consent again.
        assertEquals(PrivacyPolicyActivity::class.java.name, routeFrom { prefs.edit().remove("CurrentPrivacyPolicyVersion").commit() })
        assertFalse(prefs.getBoolean("isTermsAndConditionOpted", true))
        assertEquals(1, prefs.getInt("CurrentPrivacyPolicyVersion", 0))
        // A stored terms version below the current one asks for the terms again.
        assertEquals(TermsAndConditionsActivity::class.java.name, routeFrom { prefs.edit().putInt("CurrentTermsOfUseVersion", -1).commit() })
        // CN skips the usage area and the log notice; WW skips the log notice.
        assertEquals(PrivacyPolicyActivity::class.java.name, routeFrom {
            prefs.edit().putInt("currentAppRegion", Region.CN.value).putBoolean("isRegionSelected", false)
                .putBoolean("isLogDescriptionShown", false).putBoolean("isTermsAndConditionOpted", false).commit()
        })
        assertEquals(PrivacyPolicyActivity::class.java.name, routeFrom {
            prefs.edit().putInt("currentAppRegion", Region.WW.value).putBoolean("isLogDescriptionShown", false)
                .putBoolean("isTermsAndConditionOpted", false).commit()
        })
        assertEquals(LogCollectionInformationActivity::class.java.name, routeFrom {
            prefs.edit().putInt("currentAppRegion", Region.US.value).putBoolean("isLogDescriptionShown", false).commit()
        })
    }
}
