/*
 * Binds the zoom panel's one slider from a view that is already inflated, failing with an
 * exception naming seekBar when the layout lacks it.
 */
package app.databinding

import android.view.View
import android.widget.SeekBar
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.elsadex.instaxsquarelink.R

/** View binding of the save-to-gallery preview's zoom panel: its slider. */
class ImageBinding(private val rootView: View, @JvmField val seekBar: SeekBar) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): ImageBinding {
            // The lookup skips view itself, so seekBar must be a descendant; a root of any view
            // class is accepted.
            val seekBar = ViewBindings.findChildViewById<SeekBar>(view, R.id.seekBar)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.seekBar))
            return ImageBinding(view, seekBar)
        }
    }
}
