package layouts

import android.view.View
import android.widget.RelativeLayout
import androidx.viewbinding.ViewBinding

/** View binding of a screen's lower action bar (relativeLayoutLowerActionBar). */
class LowerActionBarBinding(private val rootView: RelativeLayout) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): LowerActionBarBinding = LowerActionBarBinding(view as RelativeLayout)
    }
}
