/*
 * Starts GuidanceActivity with each GuidanceType and checks its pages, where its start button
 * leads, and the first-run flags it clears in PreferenceStore. The start helper builds the
 * activity, taps guidance_start and idles the main looper, so the checks that follow see the
 * started activity or the shown dialog. Type 0 is left out of the routing map and tested on its
 * own, because it ends in a dialog that can lead to the printer connection.
 */
package com.elsadex.instaxsquarelink.ui.guidance

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertNotNull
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
    /**
     * A getter, so each use reads PreferenceStore.instance afresh.
     */
    private val prefs get() = PreferenceStore.instance.preferences

    private fun start(type: Int): GuidanceActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GuidanceActivity::class.java).putExtra("GuidanceType", type)
        val activity = Robolectric.buildActivity(GuidanceActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.guidance_start)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun eachTypeShowsItsOwnPagesWithTheirArt() {
        // Each type's expected page texts; the list size is also the pager's page count.
        val pages = mapOf(
            0 to listOf(R.string.picker_description, R.string.instruction_tap_to_print),
            1 to listOf(R.string.magicar3_video_desc2, R.string.magicar3_video_desc3, R.string.magicar3_video_desc4),
            2 to listOf(R.string.guidance_name_title, R.string.wifi_guidance_title, R.string.message_guidance_title),
            3 to listOf(R.string.image_history_guidance_print, R.string.guidance_dialog_text2023),
            4 to listOf(R.string.sketch_guide_page_1, R.string.sketch_guide_page_2),
        )
        for ((type, texts) in pages) {
            val intent = Intent(RuntimeEnvironment.getApplication(), GuidanceActivity::class.java).putExtra("GuidanceType", type)
            val pager = Robolectric.buildActivity(GuidanceActivity::class.java, intent).setup().get().findViewById<ViewPager>(R.id.guidance_pager)
            assertEquals(texts.size, pager.adapter!!.count)
            // Swiped through, each page shows its text under its picture.
            val seen = LinkedHashSet<String>()
            for (page in texts.indices) {
                // Setting the page and idling lets the pager build the pages next to it, so seen
                // collects the texts of every page present, not just the current one.
                pager.currentItem = page
                shadowOf(Looper.getMainLooper()).idle()
                for (view in pager.children) {
                    // Each page is a group with its picture at child 0 and its text at child 1;
                    // the casts fail the test otherwise.
                    val group = view as ViewGroup
                    assertNotNull((group.getChildAt(0) as ImageView).drawable)
                    seen.add((group.getChildAt(1) as TextView).text.toString())
                }
            }
            // Compared as sets, so page order and repeated visits do not matter; every expected
            // text must appear, and no other.
            assertEquals(texts.map { pager.context.getString(it) }.toSet(), seen)
        }
    }

    @Test
    fun eachTypeLeadsToItsFeatureAndClearsItsFirstRunFlag() {
        val expected = mapOf(
            1 to (ARTemplateSelectionActivity::class.java.name to "isRalneLioFirstRun"),
            2 to ("com.elsadex.networkprint.ui.inbox.InboxActivity" to "isNetworkPrintFirstRun"),
            3 to (ImageHistoryActivity::class.java.name to "isPrintHistoryFirstRun"),
            4 to (MideNiaPrivacyPolicyActivity::class.java.name to null),
        )
        // For type 4 the flag is null, so only its target and its finishing are checked.
        for ((type, target) in expected) {
            val activity = start(type)
            assertEquals(target.first, shadowOf(activity).nextStartedActivity.component?.className)
            assertTrue(activity.isFinishing)
            // With true as the default, a flag that was never written fails just as one left true
            // does.
            target.second?.let { assertFalse(prefs.getBoolean(it, true)) }
        }
    }

    @Test
    fun appGuidanceDialogCanLeadToThePrinterConnection() {
        val activity = start(0)
        // Tapping start on type 0 marks isFirstGuidanceCompleted before any dialog button is
        // pressed.
        assertTrue(prefs.getBoolean("isFirstGuidanceCompleted", false))
        // The dialog's right button leads on; the started intent must carry isFromGuidance = true.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_right)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BluetoothConnectionActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("isFromGuidance", false))
    }
}
