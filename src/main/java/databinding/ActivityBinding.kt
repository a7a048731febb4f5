/*
 * Holds views of the video preview screen that were inflated elsewhere. It does no inflation or
 * lookup itself, so whoever builds it must pass views from one layout, with rootView as their
 * root.
 */
package databinding

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Views of the video preview screen (VideoPreviewActivity).
 */
class ActivityBinding(
    private val rootView: RelativeLayout,
    val captureImage: ImageView,
    val progressBar: ProgressBar,
    val currentPositionMarker: ImageView,
    val currentPositionText: TextView,
    val thumbnailRecycler: RecyclerView,
    val thumbnailRecyclerLayout: ConstraintLayout,
    val playerView: PlayerView,
) : ViewBinding {
    override fun getRoot(): RelativeLayout = rootView

    /** The names the strip's scroll and time callbacks use for these views. */
    val imageView: ImageView get() = captureImage
    /**
     * This is the same object as currentPositionText, so both names always refer to one view.
     */
    val timeView: TextView get() = currentPositionText
    /**
     * This is the same object as thumbnailRecycler.
     */
    val thumbnailList: RecyclerView get() = thumbnailRecycler
}
