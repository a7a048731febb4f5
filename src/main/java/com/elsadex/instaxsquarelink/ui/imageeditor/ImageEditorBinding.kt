/*
 * Wraps the views of the activity_image_editor layout in typed fields so callers need no
 * findViewById of their own. The two inflate methods create the layout and hand its root to bind,
 * which looks up every child by id and throws if any is missing. The frameLayout field holds the
 * view whose id is printer_status_frame.
 */
package com.elsadex.instaxsquarelink.ui.imageeditor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.elsadex.instaxsquarelink.R

/** View binding of activity_image_editor. */
class ImageEditorBinding(
    private val rootView: LinearLayout,
    @JvmField val printModeIcon: ImageView,
    @JvmField val lockButton: ImageView,
    @JvmField val frameBorderToggle: ImageView,
    @JvmField val contentContainer: FrameLayout,
    @JvmField val printFrame: FrameLayout,
    @JvmField val contentFrame: FrameLayout,
    @JvmField val canvasView: FrameLayout,
    @JvmField val frameLayout: FrameLayout,
    @JvmField val loadingView: ImageView,
    @JvmField val goodLuckConstraintLayout: View,
    @JvmField val txtSending: TextView,
    @JvmField val txtGoodLuck: TextView,
    @JvmField val printButton: Button,
    @JvmField val bottomMenuContainer: FrameLayout
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ImageEditorBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ImageEditorBinding {
            // Inflation never attaches here, because inflating with attachToRoot true would return
            // the parent instead of the layout root that bind needs.
            val root = inflater.inflate(R.layout.activity_image_editor, parent, false)
            // When attachToParent is true but parent is null, the view is still inflated and
            // bound, just left unattached.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ImageEditorBinding {
            // The search covers only the descendants of rootView, and the exception names the
            // missing id's resource so a layout mismatch shows which view is absent.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById<T>(rootView, id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            // The root must be a LinearLayout, otherwise the cast throws a ClassCastException
            // before any field is filled.
            return ImageEditorBinding(
                rootView as LinearLayout,
                find(R.id.print_mode_icon),
                find(R.id.lock_button),
                find(R.id.frame_border_toggle),
                find(R.id.content_container),
                find(R.id.print_frame),
                find(R.id.content_frame),
                find(R.id.canvas_view),
                find(R.id.printer_status_frame),
                find(R.id.loading_view),
                find(R.id.good_luck_layout),
                find(R.id.txt_sending),
                find(R.id.txt_good_luck),
                find(R.id.print_button),
                find(R.id.bottom_menu_container)
            )
        }
    }
}
