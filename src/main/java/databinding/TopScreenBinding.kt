/*
 * Holds the home screen's views, built by inflating the top-screen layout or by binding an
 * inflated one, with bind checking each id. Many later properties are only second names for
 * constructor fields, so one view can be reached under several names. Anything set through one
 * name shows under all of them.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.PageDotsIndicatorView

/**
 * Views of the home screen (layout activity_top_screen). The header shows the printer: its name
 * (headerText), state (subText, iconView) and battery (footerText, overlayIcon); cornerIcon is the
 * inbox "new" badge; captionText the text animated under the carousel.
 */
class TopScreenBinding(
    private val rootView: ConstraintLayout,
    @JvmField val ralneLioButton: View,
    @JvmField val editablePrintButton: View,
    @JvmField val carouselButton: ImageView,
    @JvmField val networkPrintButton: View,
    @JvmField val launchButton: View,
    @JvmField val iconView: ImageView,
    @JvmField val overlayIcon: ImageView,
    @JvmField val cornerIcon: ImageView,
    @JvmField val pageDotsIndicator: PageDotsIndicatorView,
    @JvmField val containerView: View,
    @JvmField val topLayout: ConstraintLayout,
    @JvmField val headerText: TextView,
    @JvmField val subText: TextView,
    @JvmField val captionText: TextView,
    @JvmField val footerText: TextView,
    @JvmField val carouselPager: ViewPager2,
    @JvmField val carouselTouchOverlay: View,
) : ViewBinding {
    /**
     * newBadge is cornerIcon. Each alias getter below returns an existing field and looks nothing
     * up.
     */
    val newBadge: ImageView get() = cornerIcon
    /**
     * animatedText, messageText and titleText are all the one TextView captionText, so text set
     * through one is what the others read.
     */
    val animatedText: TextView get() = captionText
    val messageText: TextView get() = captionText
    val titleText: TextView get() = captionText
    val headerAction: View get() = containerView
    val pressableButton: ImageView get() = carouselButton
    val viewPager: ViewPager2 get() = carouselPager
    val dots: PageDotsIndicatorView get() = pageDotsIndicator
    /**
     * These are the header's printer readouts under descriptive names: name, state text and icon,
     * battery text and icon.
     */
    val deviceNameText: TextView get() = headerText
    val stateText: TextView get() = subText
    val stateImage: ImageView get() = iconView
    val batteryText: TextView get() = footerText
    val batteryImage: ImageView get() = overlayIcon

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TopScreenBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): TopScreenBinding {
            // Inflated unattached; with attach true it is then added to a non-null parent.
            val view = inflater.inflate(R.layout.activity_top_screen, parent, false)
            if (attach) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View): TopScreenBinding {
            // Throws a NullPointerException naming the resource for any id missing below view.
            fun <T : View> need(id: Int): T = ViewBindings.findChildViewById(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            val root = view as ConstraintLayout
            // root fills both rootView and topLayout, so topLayout is the root itself. The other
            // sixteen arguments follow constructor order: for example, btn_ar_print fills
            // ralneLioButton and touch_area fills carouselTouchOverlay.
            return TopScreenBinding(
                root, need(R.id.btn_ar_print), need(R.id.btn_editable_print), need(R.id.btn_carousel),
                need(R.id.btn_network_print), need(R.id.btn_simple_print), need(R.id.icon_view), need(R.id.overlay_icon),
                need(R.id.corner_icon), need(R.id.dots_indicator), need(R.id.container_view), root,
                need(R.id.header_text), need(R.id.sub_text), need(R.id.caption_text), need(R.id.footer_text),
                need(R.id.view_pager), need(R.id.touch_area)
            )
        }
    }
}
