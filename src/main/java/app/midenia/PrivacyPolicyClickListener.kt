/*
 * Handles clicks on the privacy policy screen, and the mode given at construction picks the
 * action. Mode 0 acts only when the checkbox is ticked: it records agreement in the shared
 * preferences, opens the selection screen and closes this one. Any other mode checks whether
 * agreement was ever given. If it was not, it flags a first run and opens guidance type 4. If it
 * was, it just closes the screen.
 */
package app.midenia

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import app.prefs.PreferenceStore
import com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaPrivacyPolicyActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaSelectionActivity

class PrivacyPolicyClickListener(
    val activity: MideNiaPrivacyPolicyActivity,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val INITIAL_VALUE = MideNiaPrivacyPolicyActivity.INITIAL_VALUE
        val c = activity
        when(mode) {
            0 -> {
                // When the box is unticked, the click does nothing, so the user stays on the
                // policy screen.
                if ((c.binding.checkBox as CheckBox).isChecked) {
                    PreferenceStore.defaultInstance.run {
                            // Each flag uses its own editor and apply(), so both writes are queued
                            // and saved asynchronously rather than in one commit.
                            preferences.edit().putBoolean("isSketchAndEditFirstRun", false).apply()
                            preferences.edit().putBoolean("isSketchAndEditPolicyAgreedOnce", true).apply()
                    }
                    // Transfer to MideNiaSelectionActivity
                    val intent = Intent(c, MideNiaSelectionActivity::class.java)
                    c.startActivity(intent)
                    c.finish()
                }
            }
            else -> {
                // Reads the agreed-once flag through the store's property, not the raw preferences
                // that mode 0 writes to.
                if (!PreferenceStore.defaultInstance.isSketchAndEditPolicyAgreedOnce) {
                    PreferenceStore.defaultInstance.preferences.edit().putBoolean("isSketchAndEditFirstRun", true).apply()
                    val intent = Intent(c, GuidanceActivity::class.java)
                    intent.putExtra("GuidanceType", 4)
                    c.startActivity(intent)
                    // Finishing after the start takes the policy screen off the back stack, so
                    // Back from guidance does not return here.
                    c.finish()
                } else c.finish()
            }
        }
    }
}
