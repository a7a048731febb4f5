/*
 * Binds the text menu's five option slots from a view that is already inflated. bind finds each
 * slot's container, its icon and, for all slots but clear, its label. It fails with an exception
 * naming the first missing id. The clear slot is a RelativeLayout without a label; the other four
 * are ConstraintLayouts.
 */
package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.elsadex.instaxsquarelink.R

/** View binding of the text menu's option bar (placeholder_options in background_filter_editor). */
class OptionsBarBinding(
    private val rootView: LinearLayout,
    @JvmField val bgColorOption: ConstraintLayout,
    @JvmField val bgColorIcon: ImageView,
    @JvmField val bgColorLabel: TextView,
    @JvmField val rotateOption: ConstraintLayout,
    @JvmField val rotateIcon: ImageView,
    @JvmField val rotateLabel: TextView,
    @JvmField val clearOption: RelativeLayout,
    @JvmField val clearIcon: ImageView,
    @JvmField val textColorOption: ConstraintLayout,
    @JvmField val textColorIcon: ImageView,
    @JvmField val textColorLabel: TextView,
    @JvmField val textOption: ConstraintLayout,
    @JvmField val textIcon: ImageView,
    @JvmField val textLabel: TextView
) : ViewBinding {

    /**
     * Returns the view bind was given, cast to LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun bind(rootView: View): OptionsBarBinding {
            // A null lookup becomes a NullPointerException with the id's resource name, so each of
            // the fourteen children is required.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById<T>(rootView, id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            // The cast of rootView runs first, so a root that is not a LinearLayout fails before
            // any lookup; the ids follow the constructor's order slot by slot.
            return OptionsBarBinding(
                rootView as LinearLayout,
                find(R.id.bgColorOption), find(R.id.bgColorIcon), find(R.id.bgColorLabel),
                find(R.id.rotateOption), find(R.id.rotateIcon), find(R.id.rotateLabel),
                find(R.id.clearOption), find(R.id.clearIcon),
                find(R.id.textColorOption), find(R.id.textColorIcon), find(R.id.textColorLabel),
                find(R.id.textOption), find(R.id.textIcon), find(R.id.textLabel)
            )
        }
    }
}
