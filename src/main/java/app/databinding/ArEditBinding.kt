/*
 * Holds the views of the ar_edit layout, so the edit screen can reach them without its own
 * lookups. inflate builds the layout and hands its root to bind. bind finds each required child by
 * id and passes them, in order, to the constructor. A missing id stops binding with an exception
 * that names it. The getters under the constructor add no views: each returns one of the
 * constructor's fields. Several names can therefore lead to one view, and a change made through
 * any of them shows through all.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.dordato.text_editor.texteditor.components.GuidelineView
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.TouchDrawingView
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.google.ar.sceneform.SceneView

/**
 * View binding of ar_edit (the AR edit screen). Some views are known to the code under more than
 * one name; those names are kept as aliases of the one view.
 */
class ArEditBinding(
    private val rootView: ConstraintLayout,
    @JvmField val cardView: WeldevikCardView,
    @JvmField val imageContainer: FrameLayout,
    @JvmField val contentArea: FrameLayout,
    @JvmField val anchorView: View,
    @JvmField val containerLayout: FrameLayout,
    @JvmField val qrImage: ImageView,
    @JvmField val qrMarker: ImageView,
    @JvmField val verticalSeekbar: SeekBar,
    @JvmField val sideButton: ImageView,
    @JvmField val overlayView: View,
    @JvmField val bottomBar: LinearLayout,
    @JvmField val useEyeDropper: RecyclerView,
    @JvmField val standardFilterImage1: LinearLayout,
    @JvmField val sizeSeekBar: SeekBar,
    @JvmField val transparencySeekBar: SeekBar,
    @JvmField val textSeekBar: SeekBar,
    @JvmField val adjustSeekBar: SeekBar,
    @JvmField val optionsPanel: LinearLayout,
    @JvmField val drawingView: TouchDrawingView,
    @JvmField val secondaryDrawingView: TouchDrawingView,
    @JvmField val standardFilterImage: ImageView,
    @JvmField val tickButton: ImageView,
    @JvmField val cancelButton: ImageView,
    @JvmField val previewView: PreviewView,
    @JvmField val filterImageView: ImageView,
    @JvmField val editorLayout: RelativeLayout,
    @JvmField val guidelineView: GuidelineView,
    @JvmField val editorOverlayLayout: RelativeLayout,
    @JvmField val editorBackgroundLayout: RelativeLayout,
    @JvmField val touchBlockingViewExceptBubble: View,
    @JvmField val touchView: View,
    @JvmField val iconLayout: RelativeLayout,
    @JvmField val sceneView: SceneView,
    @JvmField val previewImage: ImageView,
    @JvmField val placeholderView: View,
    @JvmField val iconPickerLayout: FrameLayout,
    @JvmField val mainMenuLayout: RecyclerView,
    @JvmField val editDoneLayout: LinearLayout,
    @JvmField val toolMenuLayout: FrameLayout,
    @JvmField val selectedFrameView: View,
    @JvmField val noFrameView: View,
    @JvmField val frameOptionsView: LinearLayout,
    @JvmField val backButton: ImageView,
    @JvmField val nextButton: TextView
) : ViewBinding {
    // Returns the view that bind received, already cast to ConstraintLayout; it is the view all
    // the fields live inside.
    override fun getRoot(): ConstraintLayout = rootView

    /** The card (ActionTask's name). */
    val weldevikCardView: WeldevikCardView get() = cardView
    /** The card (the text save's name). */
    val printPreview: WeldevikCardView get() = cardView
    /** The card (the text overlay placement's name). */
    val editorView: WeldevikCardView get() = cardView
    /** The option list the panels share. */
    val optionsRecycler: RecyclerView get() = useEyeDropper
    /** The text slider. */
    val effectNameSpinner: SeekBar get() = textSeekBar
    /** The doodle canvas. */
    val doodleView: TouchDrawingView get() = drawingView
    /** The doodle canvas. */
    val standardFilterButton: TouchDrawingView get() = drawingView
    /** The doodle's second canvas. */
    val priceAnimationInner: TouchDrawingView get() = secondaryDrawingView
    /** The doodle's second canvas (the drawing view's name for it). */
    val mirrorDrawingView: TouchDrawingView get() = secondaryDrawingView
    /** The layer of the text boxes. */
    val textLayer: RelativeLayout get() = editorLayout

    // Both inflate forms end in bind, so every route checks the same ids.
    companion object {
        /**
         * Short form with no parent, so the root is created detached and gets no layout params
         * from a parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ArEditBinding = inflate(inflater, null, false)

        /**
         * Inflates ar_edit under parent and attaches it only when attachToParent is true.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ArEditBinding {
            // The inflater is always told not to attach, so parent serves only to build the root's
            // layout params; attaching is done by hand on the next line.
            val root = inflater.inflate(R.layout.ar_edit, parent, false)
            // With a null parent the root stays detached even when attachToParent is true, and no
            // exception is raised.
            if (attachToParent) parent?.addView(root)
            // Binding runs after attaching, so a failed lookup leaves root already added to
            // parent.
            return bind(root)
        }

        /**
         * Builds the binding from a view that is already inflated. view must be the layout's root
         * and a ConstraintLayout, or the cast below throws ClassCastException.
         */
        @JvmStatic
        fun bind(view: View): ArEditBinding {
            // Finds one child by id; ViewBindings searches beneath view, not view itself. A null
            // result becomes a NullPointerException naming the id's resource, so every listed view
            // is required.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // Arguments are positional: the n-th find result fills the n-th constructor parameter,
            // and T is taken from that parameter's type. Reordering the ids without the
            // parameters, or the reverse, can put a view in the wrong field or fail on its type.
            // For example, swapping R.id.sizeSeekBar and R.id.transparencySeekBar still compiles
            // and binds, but gives each slider the other's name.
            return ArEditBinding(
                view as ConstraintLayout,
                find(R.id.cardView),
                find(R.id.imageContainer),
                find(R.id.contentArea),
                find(R.id.anchorView),
                find(R.id.containerLayout),
                find(R.id.qrImage),
                find(R.id.qrMarker),
                find(R.id.verticalSeekbar),
                find(R.id.sideButton),
                find(R.id.overlayView),
                find(R.id.bottomBar),
                find(R.id.useEyeDropper),
                find(R.id.standardFilterImage1),
                find(R.id.sizeSeekBar),
                find(R.id.transparencySeekBar),
                find(R.id.textSeekBar),
                find(R.id.adjustSeekBar),
                find(R.id.optionsPanel),
                find(R.id.drawingView),
                find(R.id.secondaryDrawingView),
                find(R.id.standardFilterImage),
                find(R.id.tickButton),
                find(R.id.cancelButton),
                find(R.id.previewView),
                find(R.id.filterImageView),
                find(R.id.editorLayout),
                find(R.id.guidelineView),
                find(R.id.editorOverlayLayout),
                find(R.id.editorBackgroundLayout),
                find(R.id.touchBlockingViewExceptBubble),
                find(R.id.touchView),
                find(R.id.iconLayout),
                find(R.id.sceneView),
                find(R.id.previewImage),
                find(R.id.placeholderView),
                find(R.id.iconPickerLayout),
                find(R.id.mainMenuLayout),
                find(R.id.editDoneLayout),
                find(R.id.toolMenuLayout),
                find(R.id.selectedFrameView),
                find(R.id.noFrameView),
                find(R.id.frameOptionsView),
                find(R.id.backButton),
                find(R.id.nextButton)
            )
        }
    }
}
