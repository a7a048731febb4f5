package app.listeners

import android.app.Activity
import android.content.Intent
import android.view.View
import app.jalnetec.display.Region
import app.prefs.PreferenceStore
import com.elsadex.instaxsquarelink.ui.startup.LogCollectionInformationActivity
import com.elsadex.instaxsquarelink.ui.startup.PrivacyPolicyActivity
import com.elsadex.instaxsquarelink.ui.startup.UsageAreaSelectionActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

/**
 * Click listener chosen by kind. Kinds 7 to 9 are the continue buttons of the start-up screens:
 * each records its step (7 log notice read, 8 terms accepted, 9 usage area chosen) and opens the
 * next screen the user still has to see. Other areas add their kinds.
 */
class ActionClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        val store = PreferenceStore.instance
        when (kind) {
            7 -> {
                store.markLogDescriptionShown()
                next(target as Activity)
            }
            8 -> {
                store.setLatestTermsAndConditionAccepted(true)
                next(target as Activity)
            }
            9 -> {
                val activity = target as UsageAreaSelectionActivity
                // The buttons are, in order, worldwide, US and EU.
                val group = activity.binding.radioGroup!!
                store.appRegion = when (group.checkedRadioButtonId) {
                    activity.binding.firstAreaButton!!.id -> Region.WW
                    activity.binding.thirdAreaButton!!.id -> Region.EU
                    else -> Region.US
                }
                store.markRegionSelected()
                next(activity)
            }
            // The AR help dialog's close button.
            11 -> (target as androidx.fragment.app.DialogFragment).dismiss()
            // Cancel of the AR data download: later results and errors are dropped.
            12 -> {
                val activity = target as com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
                activity.isCancelled = true
                activity.progressDialog.dismiss()
                activity.finish()
            }
            // The sticker menu's back button: the menu slides away and the editor is back in
            // image editing, no sticker selected.
            1 -> {
                val fragment = target as app.imageeditor.ui.FgIconEditFragment
                app.imageeditor.ui.FgIconEditFragment.hideMenu(fragment)
                (fragment.requireActivity() as com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity).enterImageEditMode()
            }
            // The rotate button of the text panel's rotate/scale mode: the selected text box turns
            // a quarter turn further (past 180 degrees it goes on from -180).
            2 -> (target as app.imageeditor.ui.ColorPanelController).editorState.textEditor.activeView
                ?.findViewById<android.widget.FrameLayout>(com.elsadex.instaxsquarelink.R.id.text_resize_ll)
                ?.let { frame -> frame.rotation = (frame.rotation + 90f).let { if (it > 180f) it - 360f else it } }
            // The image picker's cancel: it closes with no picture (RESULT_CANCELED).
            3 -> (target as Activity).finish()
            else -> throw IllegalArgumentException("ActionClickListener kind $kind")
        }
    }

    companion object {
        /**
         * Opens the next start-up screen in the order the splash screen uses (usage area, log
         * notice, privacy policy), or the top screen when all are done, and closes [activity].
         */
        @JvmStatic
        fun next(activity: Activity) {
            val store = PreferenceStore.instance
            val prefs = store.preferences
            val region = store.appRegion
            when {
                !prefs.getBoolean("isRegionSelected", false) && region != Region.CN ->
                    activity.startActivity(Intent(activity, UsageAreaSelectionActivity::class.java))
                !prefs.getBoolean("isLogDescriptionShown", false) && region != Region.CN && region != Region.WW ->
                    activity.startActivity(Intent(activity, LogCollectionInformationActivity::class.java))
                !prefs.getBoolean("isTermsAndConditionOpted", false) -> PrivacyPolicyActivity.start(activity)
                else -> activity.startActivity(
                    Intent(activity, TopScreenActivity::class.java).putExtra("pushRedirectUrl", "null")
                )
            }
            activity.finish()
        }
    }
}
