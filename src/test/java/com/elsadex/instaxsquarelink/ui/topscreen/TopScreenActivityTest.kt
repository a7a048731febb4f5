package com.elsadex.instaxsquarelink.ui.topscreen

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.topscreen.RemoteConfigFetchListener
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.editableprint.EditablePrintMenuActivity
import com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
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

/** The home screen: menu buttons, the version gate and images shared to the app. */
@RunWith(RobolectricTestRunner::class)
class TopScreenActivityTest {
    private var controller: ActivityController<TopScreenActivity>? = null

    private fun start(intent: Intent? = null): TopScreenActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
        )
        val controller = if (intent == null) Robolectric.buildActivity(TopScreenActivity::class.java)
        else Robolectric.buildActivity(TopScreenActivity::class.java, intent)
        this.controller = controller
        return controller.setup().get()
    }

    /** The screen is left as a user leaves it: its carousel timer (a thread of its own) stops. */
    @After
    fun leave() {
        controller?.pause()?.stop()?.destroy()
    }

    private fun clickOpens(activity: TopScreenActivity, buttonId: Int): Intent {
        activity.onBtnClick(activity.findViewById(buttonId))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun menuButtonsOpenTheirScreens() {
        val activity = start()
        assertEquals(SettingsActivity::class.java.name, clickOpens(activity, R.id.btn_settings).component!!.className)
        assertEquals(EditablePrintMenuActivity::class.java.name, clickOpens(activity, R.id.btn_editable_print).component!!.className)
        // First run: AR print and sketch & edit go through their guidance first.
        val ar = clickOpens(activity, R.id.btn_ar_print)
        assertEquals(GuidanceActivity::class.java.name, ar.component!!.className)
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
        RemoteConfigFetchListener(config, activity, 1).onComplete(Tasks.forResult(null))
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(dialog)
        assertFalse(shadowOf(dialog).isCancelable)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun sharedFileOfUnknownTypeIsRefused() {
        val share = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://elsewhere/file.bin"))
        val activity = start(share)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.msg_unsupported_file), shadowOf(dialog).message.toString())
    }
}
