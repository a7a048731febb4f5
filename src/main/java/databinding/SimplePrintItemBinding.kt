package databinding

import android.view.View
import android.widget.RelativeLayout

/** The views of a print card (layout simple_print_item) that WeldevikCardView keeps. */
class SimplePrintItemBinding {
    lateinit var cardBottomAreaView: View
    lateinit var cardTopAreaView: View
    lateinit var imageContainer: RelativeLayout
    lateinit var frameTopView: View
    lateinit var frameBottomView: View
    lateinit var horizontalVignettingView: View
    lateinit var frameLeftView: View
    lateinit var verticalVignettingView: View
}
