package com.elsadex.instaxsquarelink.ui.guidance

import android.content.Intent
import android.os.Looper
import android.view.View
import app.prefs.PreferenceStore
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.ARTemplateSelectionActivity
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaPrivacyPolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The first-run guidance of each feature (GuidanceType 0 to 4). */
@RunWith(RobolectricTestRunner::class)
class GuidanceActivityTest {
    private val prefs get() = PreferenceStore.instance.preferences

    private fun start(type: Int): GuidanceActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GuidanceActivity::class.java).putExtra("GuidanceType", type)
        val activity = Robolectric.buildActivity(GuidanceActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.guidance_start)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun eachTypeLeadsToItsFeatureAndClearsItsFirstRunFlag() {
        val expected = mapOf(
            1 to (ARTemplateSelectionActivity::class.java.name to "isRalneLioFirstRun"),
            2 to ("com.elsadex.networkprint.ui.inbox.InboxActivity" to "isNetworkPrintFirstRun"),
            3 to (ImageHistoryActivity::class.java.name to "isPrintHistoryFirstRun"),
            4 to (MideNiaPrivacyPolicyActivity::class.java.name to null),
        )
        for ((type, target) in expected) {
            val activity = start(type)
            assertEquals(target.first, shadowOf(activity).nextStartedActivity.component?.className)
            assertTrue(activity.isFinishing)
            target.second?.let { assertFalse(prefs.getBoolean(it, true)) }
        }
    }

    @Test
    fun appGuidanceDialogCanLeadToThePrinterConnection() {
        val activity = start(0)
        assertTrue(prefs.getBoolean("isFirstGuidanceCompleted", false))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_right)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BluetoothConnectionActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("isFromGuidance", false))
    }
}
