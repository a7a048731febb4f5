/*
 * Starts WideFontgenicActivity with a configuration built from the activity, path and edit flag,
 * and passes along the activity's wideFontgenicSDKCallback.
 */
package app.midenia

import android.content.Intent
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity
import jp.co.elsadex.fontgenic.wideIntegration.WideFontgenicActivity

class WideFontgenicLauncher(private val activity: MideNiaMyCollectionActivity, private val path: String, private val edit: Boolean) : (() -> Unit){

    override fun invoke() {

        val configuration = BaseActivity.createFontgenicConfiguration(activity, true, path, edit)
        val callback = activity.wideFontgenicSDKCallback
        val intent = Intent(activity, WideFontgenicActivity::class.java)
        // Both extras are read by the started activity under the keys callback and configuration.
        intent.putExtra("callback", callback)
        intent.putExtra("configuration", configuration)
        activity.startActivity(intent)

    }
}
