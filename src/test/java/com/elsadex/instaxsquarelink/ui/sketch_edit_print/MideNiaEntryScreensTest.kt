/*
 * Walks the sketch-and-edit entry screens under Robolectric: the privacy page, the selection
 * screen and the two-page guide. Each screen's result is read as the intent it starts, plus the
 * flags it leaves in the default PreferenceStore. The guide-shown flag decides whether creating an
 * icon first opens the guide or goes straight to the icon creator. Clicks that start activities
 * through the main looper are followed by idle() so the start is recorded before it is read.
 */
package com.elsadex.instaxsquarelink.ui.sketch_edit_print

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import androidx.viewpager.widget.ViewPager
import app.midenia.ImageEditorLauncher
import app.prefs.PreferenceStore
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity
import jp.co.elsadex.fontgenic.wideIntegration.WideFontgenicActivity
import jp.co.elsadex.fontgenic.wideIntegration.configuration.FontgenicConfiguration
import navigation.DeleteNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sketch & edit from its consent page to the icon creator: consent, selection and the guide. */
@RunWith(RobolectricTestRunner::class)
class MideNiaEntryScreensTest {
    /**
     * A getter, so every access reads the current default instance rather than one captured when
     * the class was built.
     */
    private val prefs get() = PreferenceStore.defaultInstance

    @Test
    fun agreeingNeedsTheBoxAndOpensTheSelection() {
        val activity = Robolectric.buildActivity(MideNiaPrivacyPolicyActivity::class.java).setup().get()
        assertEquals(
            "file:///android_asset/fg_terms_of_use/FontgenicPrivacyPolicy/privacy_policy.html",
            shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        )
        val agree = activity.findViewById<Button>(R.id.content_layout_first)
        // "Agree" stays disabled until the checkbox is ticked.
        assertFalse(agree.isEnabled)

        activity.findViewById<CheckBox>(R.id.check_box).isChecked = true
        assertTrue(agree.isEnabled)
        agree.performClick()

        assertTrue(prefs.isSketchAndEditPolicyAgreedOnce)
        // Agreeing opens the selection screen and finishes the policy page, so Back does not
        // return to it.
        assertEquals(MideNiaSelectionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun decliningBeforeEverAgreeingGoesBackToTheGuidance() {
        val activity = Robolectric.buildActivity(MideNiaPrivacyPolicyActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.content_layout_second).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(GuidanceActivity::class.java.name, next.component!!.className)
        // The -1 default makes a missing extra fail the check instead of passing by accident.
        assertEquals(4, next.getIntExtra("GuidanceType", -1))
        // Declining still records that the first run happened, while the agreement stays false.
        assertTrue(prefs.preferences.getBoolean("isSketchAndEditFirstRun", false))
        assertFalse(prefs.isSketchAndEditPolicyAgreedOnce)
    }

    @Test
    fun createIconShowsTheGuideOnlyUntilItWasSeen() {
        val activity = Robolectric.buildActivity(MideNiaSelectionActivity::class.java).setup().get()
        val create = activity.findViewById<View>(R.id.selection_layout)

        create.performClick()
        // The start is posted to the main looper, so it is idled before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MideNiaGuidanceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // commit writes synchronously, so the next click already sees the guide as shown.
        prefs.preferences.edit().putBoolean("isFontgenicExtractionGuideShown", true).commit()
        create.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val creator = shadowOf(activity).nextStartedActivity
        assertEquals(WideFontgenicActivity::class.java.name, creator.component!!.className)
        // The creator receives the launcher as its callback and the configuration as serializable
        // extras.
        assertTrue(creator.getSerializableExtra("callback") is ImageEditorLauncher)
        assertTrue(creator.getSerializableExtra("configuration") is FontgenicConfiguration)

        activity.findViewById<View>(R.id.sketch_select_layout_1).performClick()
        val collection = shadowOf(activity).nextStartedActivity
        assertEquals(MideNiaMyCollectionActivity::class.java.name, collection.component!!.className)
        // The collection opens in DEFAULT mode, as opposed to the ICON_PICK mode used when
        // returning an icon.
        assertEquals(DeleteNavigation.DEFAULT, collection.getSerializableExtra("deleteNavigation"))
    }

    @Test
    fun theGuideClosesOnItsLastPageIntoTheCreator() {
        val activity = Robolectric.buildActivity(MideNiaGuidanceActivity::class.java).setup().get()
        val close = activity.findViewById<View>(R.id.close_layout)
        // On the first page the left arrow is hidden and closing is disabled.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.left_arrow_view).visibility)
        assertFalse(close.isEnabled)

        activity.findViewById<View>(R.id.right_arrow_view).performClick()
        assertEquals(1, activity.findViewById<ViewPager>(R.id.guidance_pager).currentItem)
        // Page 1 is the last page, and only there does close become enabled.
        assertTrue(close.isEnabled)

        close.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing sets the flag that makes later "create icon" taps skip the guide, then opens the
        // creator and finishes the guide.
        assertTrue(prefs.preferences.getBoolean("isFontgenicExtractionGuideShown", false))
        assertEquals(WideFontgenicActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
