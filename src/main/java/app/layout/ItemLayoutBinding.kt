package app.layout

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView

/**
 * View binding of one print history grid cell (the card and its not-uploaded status icon); [kind]
 * names the layout it was built from.
 */
class ItemLayoutBinding(
    private val rootView: ConstraintLayout,
    val kind: Int,
    val cardView: WeldevikCardView,
    val statusView: ImageView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
