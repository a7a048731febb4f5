/*
 * Holds the already-looked-up views of the print history preview screen, so its code reaches the
 * buttons, texts, card and toolbar through fields.
 */
package screenbinding

import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import partbinding.ToolbarBinding

/**
 * Views of the print history preview screen (ImageHistoryPreviewActivity).
 */
class PreviewBinding(
    private val rootView: ConstraintLayout,
    val deleteButton: Button,
    val previewButton: Button,
    val extraText: ConstraintLayout,
    val printButton: Button,
    val dateText: TextView,
    val secondText: TextView,
    val card: WeldevikCardView,
    val editHelper: ToolbarBinding,
) : ViewBinding {
    /**
     * Returns the layout given as root, typed as ConstraintLayout rather than plain View.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
