/*
 * Robolectric tests drive TopScreenActivity through launch intents, button clicks, carousel taps,
 * Remote Config defaults, pushes and event-bus posts, then check the next started activity, the
 * latest dialog or the badge. start() builds the screen and keeps its controller so leave() can
 * tear it down after each test. Remote Config defaults are stored asynchronously and polled for,
 * not awaited. Tests that talk to the StandIn server start it in a try and stop it in finally.
 * Most checks read nextStartedActivity, which hands out each started intent once, in start order.
 */
package com.elsadex.instaxsquarelink.ui.topscreen

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.api.StandIn
import app.callelix.DynamicLinkCheckEvent
import app.callelix.EventBus
import app.db.entity.InboxEntity
import app.prefs.PreferenceKeys
import app.prefs.PreferenceStore
import app.sorting.FakeMediaProvider
import app.settings.AppHelper
import app.topscreen.GuideType
import app.topscreen.RemoteConfigFetchListener
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.push.firebase.WeldevikMessagingService
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryPreviewActivity
import com.elsadex.instaxsquarelink.ui.editableprint.EditablePrintMenuActivity
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** The home screen: menu buttons, carousel, version gate, images shared to the app, push and deep links. */
@RunWith(RobolectricTestRunner::class)
class TopScreenActivityTest {
    /**
     * Null when a test never called start(); the ?. calls in leave() then do nothing.
     */
    private var controller: ActivityController<TopScreenActivity>? = null

    private fun start(intent: Intent? = null): TopScreenActivity {
        // The permissions are granted before the activity is built, so the Bluetooth checks made
        // during setup already find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
        )
        // With no intent, Robolectric supplies a default launch intent; otherwise the given intent
        // becomes the activity's getIntent().
        val controller = if (intent == null) Robolectric.buildActivity(TopScreenActivity::class.java)
        else Robolectric.buildActivity(TopScreenActivity::class.java, intent)
        this.controller = controller
        // setup() runs create, start, postCreate, resume and visible, so the returned screen has
        // already acted on its launch intent; the share and redirect tests rely on this.
        return controller.setup().get()
    }

    /** The screen is left as a user leaves it: its carousel timer (a thread of its own) stops. */
    @After
    fun leave() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun clickOpens(activity: TopScreenActivity, buttonId: Int): Intent {
        // onBtnClick is called directly with the found view, and the looper is idled so that
        // posted work starts the next screen before it is read.
        activity.onBtnClick(activity.findViewById(buttonId))
        shadowOf(Looper.getMainLooper()).idle()
        // This is null when nothing was started; callers use !! on component, so a button that
        // opens nothing fails there.
        return shadowOf(activity).nextStartedActivity
    }

    /** Sets the Remote Config defaults off the main thread (Tasks.await is refused on it) and waits. */
    private fun remoteDefaults(values: Map<String, Any>) {
        val stored = FirebaseRemoteConfig.getInstance().setDefaultsAsync(values)
        // This polls at most 500 times at 10 ms, about five seconds, and goes on without error if
        // the task is still incomplete.
        for (i in 0 until 500) if (!stored.isComplete) Thread.sleep(10)
    }

    /** A user's tap on the carousel page [page]. */
    private fun tapPage(activity: TopScreenActivity, page: Int): Intent {
        // The cast lets createViewHolder and bindViewHolder accept the adapter's own holder type.
        @Suppress("UNCHECKED_CAST")
        val adapter = activity.binding.carouselPager.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The pager's first child is used as the parent RecyclerView. A holder of the page's view
        // type is bound by hand, so the page need not be scrolled into view.
        val holder = adapter.createViewHolder(activity.binding.carouselPager.getChildAt(0) as RecyclerView, adapter.getItemViewType(page))
        adapter.bindViewHolder(holder, page)
        holder.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun menuButtonsOpenTheirScreens() {
        val activity = start()
        // Each clickOpens call takes one started intent, so the checks follow the click order.
        assertEquals(SettingsActivity::class.java.name, clickOpens(activity, R.id.btn_settings).component!!.className)
        assertEquals(EditablePrintMenuActivity::class.java.name, clickOpens(activity, R.id.btn_editable_print).component!!.className)
        // First run: AR print and sketch & edit go through their guidance first.
        val ar = clickOpens(activity, R.id.btn_ar_print)
        assertEquals(GuidanceActivity::class.java.name, ar.component!!.className)
        // On a first run the AR print button passes GuidanceType 1, and the next line shows that
        // sketch and edit passes 4.
        assertEquals(1, ar.getIntExtra("GuidanceType", -1))
        assertEquals(4, clickOpens(activity, R.id.btn_sketch_edit).getIntExtra("GuidanceType", -1))
    }

    @Test
    fun appOlderThanTheMinimumVersionMustUpdate() {
        val activity = start()
        val config = FirebaseRemoteConfig.getInstance()
        // The defaults are stored off the main thread (Tasks.await is refused on it).
        val stored = config.setDefaultsAsync(mapOf<String, Any>("android_app_minimum_version_code" to 57, "android_app_latest_version_code" to 57))
        for (i in 0 until 500) if (!stored.isComplete) Thread.sleep(10)
        // Tasks.forResult(null) is a task that has already completed successfully, so onComplete
        // gets a finished fetch result.
        RemoteConfigFetchListener(config, activity, 1).onComplete(Tasks.forResult(null))
        // The versions are read once the fetched values are activated, off the main thread.
        StandIn.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(dialog)
        // A dialog that cannot be cancelled cannot be dismissed with back or an outside touch.
        assertFalse(shadowOf(dialog).isCancelable)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun sharedFileOfUnknownTypeIsRefused() {
        // The URI has an authority the app does not own and a .bin name; the refusal dialog is
        // already showing when setup() returns.
        val share = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://elsewhere/file.bin"))
        val activity = start(share)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.msg_unsupported_file), shadowOf(dialog).message.toString())
    }

    @Test
    fun carouselShowsGuidesAndRemoteItemsThatOpenOnTap() {
        val activity = start()
        val image = "android.resource://${activity.packageName}/drawable/icon_placeholder_image"
        // The JSON is keyed by the locale "en_US" and holds a single item with a url and an image
        // pointing at a drawable packed in the app.
        remoteDefaults(mapOf("top_screen_carousel_data" to """{"en_US":[{"url":"https://example.com/promo","image":"$image"}]}"""))
        // Back from the history preview the carousel is built anew, now with the remote item.
        ImageHistoryPreviewActivity.needsRefresh = true
        // Only onPause and onResume run and the activity is not recreated, so the same object's
        // carouselItems are read below.
        controller!!.pause().resume()
        StandIn.waitFor { activity.needsDotsUpdate }
        // The defaults are cleared so the promo item does not reach later tests that read the same
        // Remote Config instance.
        remoteDefaults(emptyMap())

        // There are five entries, and the remote item is at index 3, which is the page tapped
        // below.
        assertEquals(
            listOf(GuideType.PRINT_HISTORY_SIMPLE_PRINT, GuideType.AR_PRINT_GUIDE, GuideType.NETWORK_PRINT_GUIDE, GuideType.REMOTE_CONFIG, GuideType.PRINT_HISTORY_SIMPLE_PRINT),
            activity.carouselItems.map { it.type },
        )
        // apply() writes to disk asynchronously but updates memory at once, so the tap below
        // already sees the cleared first-run flag and opens the history screen itself.
        PreferenceStore.instance.preferences.edit().putBoolean("isPrintHistoryFirstRun", false).apply()
        assertEquals(ImageHistoryActivity::class.java.name, tapPage(activity, 0).component!!.className)
        assertEquals(1, tapPage(activity, 1).getIntExtra("GuidanceType", -1))
        val remote = tapPage(activity, 3)
        assertEquals(Intent.ACTION_VIEW, remote.action)
        assertEquals("https://example.com/promo", remote.dataString)
    }

    @Test
    fun simplePrintPickerListsPhotosButNoVideos() {
        val media = FakeMediaProvider.install()
        // The video is dated 200 and the photo 100; only the photo may appear in the list.
        media.add("clip.mp4", dateAdded = 200, video = true)
        media.add("photo.png", dateAdded = 100)
        val picker = clickOpens(start(), R.id.btn_simple_print)

        assertEquals(ImageAndVideoSelectionActivity::class.java.name, picker.component!!.className)
        // The picker is built from the exact intent the button started, so it sees the extras the
        // top screen set.
        val shown = Robolectric.buildActivity(ImageAndVideoSelectionActivity::class.java, picker).setup().get().mediaItems
        assertEquals(listOf("photo.png"), shown.map { File(it.path).name })
    }

    @Test
    fun sharedImageOpensTheEditorWithACopy() {
        val app = RuntimeEnvironment.getApplication()
        // The file is 64 bytes, each set to 3, and is compared byte for byte with the editor's
        // file below.
        val photo = File(app.filesDir, "shared.jpg").apply { writeBytes(ByteArray(64) { 3 }) }
        // FileProvider keeps the roots it read first (an earlier test's data folder) for the whole run.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The authority must match a FileProvider declared in the manifest; otherwise
        // getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.provider", photo)
        val activity = start(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri))

        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(ImageEditorActivity::class.java.name, editor.component!!.className)
        // filePath holds a URI string; the file at its path must have exactly the original's
        // bytes.
        assertArrayEquals(photo.readBytes(), File(Uri.parse(editor.getStringExtra("filePath")).path!!).readBytes())
    }

    @Test
    fun startUploadsThePushTokenAndOpensTheRedirect() {
        val server = StandIn.start()
        try {
            // From here on requests go out as "phone-top", the key that the server's token map is
            // checked under.
            StandIn.actAs("phone-top")
            // The token is stored but flagged as not yet on the server.
            PreferenceStore.instance.preferences.edit().putString(PreferenceKeys.FCM_TOKEN, "fcm-top")
                .putBoolean(PreferenceKeys.UPDATE_TOKEN_ON_SERVER, false).apply()
            val activity = start(Intent().putExtra("pushRedirectUrl", "https://example.com/news"))

            // The redirect is started during setup, so it is the first intent taken here.
            val redirect = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, redirect.action)
            assertEquals("https://example.com/news", redirect.dataString)
            // The token upload finishes off the main thread, so both the server record and the
            // uploaded flag are polled.
            StandIn.waitFor { server.notificationTokens["phone-top"].orEmpty().isNotEmpty() }
            assertEquals("fcm-top", server.notificationTokens["phone-top"]!!.single()["token"])
            // Marked uploaded, so the next start does not register it again.
            StandIn.waitFor { PreferenceStore.instance.pushToken().second }
        } finally {
            StandIn.stop(server)
        }
    }

    @Test
    fun shownScreenRefreshesTheBadgeOnPushAndHandsOnDeepLinks() {
        val activity = start()
        assertEquals(View.INVISIBLE, activity.binding.newBadge.visibility)
        // The stored message's serverUid "print-1" matches the uid carried by the push below.
        AppHelper.getPoolInstance().insertInboxMessage(InboxEntity(uid = null, serverUid = "print-1", messageType = 0))
        // setupService creates the messaging service and runs its onCreate; the push data names
        // type NETWORK_PRINT.
        Robolectric.setupService(WeldevikMessagingService::class.java).onMessageReceived(
            RemoteMessage(Bundle().apply { putString("type", "NETWORK_PRINT"); putString("uid", "print-1") }),
        )
        // Idling runs whatever the push posted to the main thread before the badge is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.binding.newBadge.visibility)

        // cachedName is cleared again after idling, so later tests start with no pending link.
        WeldevikSquareLinkApplication.cachedName = "https://example.com/share?uid=u-1&dataserver=1"
        EventBus.instance.post(DynamicLinkCheckEvent(WeldevikSquareLinkApplication.cachedName))
        shadowOf(Looper.getMainLooper()).idle()
        WeldevikSquareLinkApplication.cachedName = null
        // The download screen is started for a result, so it is read from the for-result queue
        // with its request code 1008 and the caller's name.
        val download = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DynamicLinkDownloaderActivity::class.java.name, download.intent.component!!.className)
        assertEquals(1008, download.requestCode)
        assertEquals("TopScreenActivity", download.intent.getStringExtra("IntentParamCallingActivity"))
    }
}
