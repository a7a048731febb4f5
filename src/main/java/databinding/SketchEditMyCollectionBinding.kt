/*
 * Groups the icon collection screen's views, including a nested HeaderBinding, for a screen that
 * supplies each of them. It has no inflate or bind and looks nothing up itself, so every view must
 * be found before construction.
 */
package databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import bindings.HeaderBinding

/**
 * View binding of the icon collection screen (activity_sketch_my_collection), built by the screen
 * once it has checked every view.
 */
class SketchEditMyCollectionBinding(
    @JvmField val rootLayout: ConstraintLayout,
    @JvmField val emojiTab: FrameLayout,
    @JvmField val fgIconTab: FrameLayout,
    @JvmField val stickerPack1Tab: FrameLayout,
    @JvmField val stickerPack2Tab: FrameLayout,
    @JvmField val stickerPack3Tab: FrameLayout,
    @JvmField val deleteOption: LinearLayout,
    @JvmField val closeOption: LinearLayout,
    @JvmField val emojiLargeList: RecyclerView,
    @JvmField val categoryTabBar: LinearLayout,
    @JvmField val fgIconEmptyLayout: ConstraintLayout,
    @JvmField val tabDivider: View,
    @JvmField val menuPanel: LinearLayout,
    @JvmField val itemRecyclerView: RecyclerView,
    @JvmField val header: HeaderBinding,
    @JvmField val menuOverlay: ImageView
) : ViewBinding {
    /**
     * rootLayout is both a public field and the root that getRoot returns, so the two are always
     * the same object.
     */
    override fun getRoot(): ConstraintLayout = rootLayout
}
