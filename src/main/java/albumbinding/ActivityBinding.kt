package albumbinding

import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * Views of the album picker screen (ImagePickerV3Activity).
 */
class ActivityBinding(
    private val rootView: RelativeLayout,
    val panel: LinearLayout,
    val backButton: ImageButton,
    val arrowImage: ImageView,
    val photosList: RecyclerView,
    val albumsList: RecyclerView,
    val title: TextView,
) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView
}
