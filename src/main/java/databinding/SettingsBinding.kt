/*
 * Holds the settings layout's twelve buttons and its version label, built by inflating the layout
 * or by binding an inflated one. bind checks every id and stops at the first one that is missing.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.elsadex.instaxsquarelink.R

/** Views of the settings screen (layout activity_settings): one button per item and the version. */
class SettingsBinding(
    private val rootView: ConstraintLayout,
    @JvmField val connectButton: Button,
    @JvmField val copyButton: Button,
    @JvmField val uiButton: Button,
    @JvmField val infoButton: Button,
    @JvmField val memoryButton: Button,
    @JvmField val errorButton: Button,
    @JvmField val tourButton: Button,
    @JvmField val emoticonButton: Button,
    @JvmField val diagnosticsButton: Button,
    @JvmField val logButton: Button,
    @JvmField val privacyButton: Button,
    @JvmField val licenseButton: Button,
    @JvmField val layout: ConstraintLayout,
    @JvmField val versionText: TextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SettingsBinding = inflate(inflater, null, false)

        /**
         * With attach true, the view is added to parent after inflation; a null parent makes that
         * step do nothing.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): SettingsBinding {
            val view = inflater.inflate(R.layout.activity_settings, parent, false)
            if (attach) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View): SettingsBinding {
            // Throws a NullPointerException naming the resource when an id is not found below
            // view. T comes from the constructor parameter it fills.
            fun <T : View> need(id: Int): T = ViewBindings.findChildViewById(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // The cast fails for any root that is not a ConstraintLayout.
            val root = view as ConstraintLayout
            // The same root object is passed twice, as rootView and as layout, so layout is the
            // root itself rather than a child view.
            return SettingsBinding(
                root, need(R.id.settings_connect_button), need(R.id.copy_button), need(R.id.ui_button),
                need(R.id.btn_info), need(R.id.btn_memory), need(R.id.btn_error), need(R.id.btn_tour),
                need(R.id.btn_emoticon), need(R.id.btn_diagnostics), need(R.id.btn_log), need(R.id.btn_privacy),
                need(R.id.btn_license), root, need(R.id.version_label)
            )
        }
    }
}
