package layouts

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Views of the AR capture preview screen: the back and share buttons, the captured photo and the
 * captured video's player.
 */
class PreviewBinding(
    private val rootView: ConstraintLayout,
    val primary: ImageView,
    val secondary: LinearLayout,
    val tertiary: ImageView,
    val holder: PlayerView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
