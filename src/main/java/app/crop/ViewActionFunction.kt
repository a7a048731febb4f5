/*
 * Runs one of several view actions, chosen by kind, that all use a single integer index. Kind 0
 * moves a page indicator's black dot to the x of dot index, kind 1 switches a collage fragment to
 * layout index, and kind 2 starts image selection for a template print carrying index. Any other
 * kind resizes a FrameLayout's width from index. target is cast according to kind, so callers must
 * pair kind with the matching target type.
 */
package app.crop

import android.view.View
import android.widget.FrameLayout
import com.elsadex.instaxsquarelink.ui.customviews.PageDotsIndicatorView
import com.elsadex.instaxsquarelink.ui.editableprint.EditablePrintFrameSelectActivity
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import app.collage.CollagePrintFragment
import app.imaging.CameraImageHelper
import app.preview.PrintTypeInfo
import app.jalnetec.display.PrintMode

class ViewActionFunction(
    val index: Int,
    val kind: Int,
    val target: Any?,
) : () -> Unit {
    /**
     * Fixes kind at 3, which falls to the else branch that resizes the FrameLayout.
     */
    constructor(index: Int, target: FrameLayout) : this(index, 3, target)

    override fun invoke() {
        when (this.kind) {
            0 -> {
                val indicator = this.target as PageDotsIndicatorView?
                val blackDot = indicator!!.blackDot
                val dots = indicator.dots
                val dot: View? = dots[this.index]
                // A null entry at this index puts the black dot at x 0.
                blackDot.x = dot?.x ?: 0.0f
            }
            1 -> CollagePrintFragment.changeLayout(this.target as CollagePrintFragment?, this.index)
            2 -> {
                // Reading the field forces the activity class to be initialized.
                val clinitTrigger = ImageAndVideoSelectionActivity.clinitTrigger
                val activity = this.target as EditablePrintFrameSelectActivity
                // The index is passed as the third argument of PrintTypeInfo, alongside the
                // TEMPLATE mode.
                CameraImageHelper.startImageSelection(
                    activity,
                    CameraImageHelper.createPrintConfig(activity, null, 3),
                    PrintTypeInfo(PrintMode.TEMPLATE, null, this.index, 2),
                    null,
                    null
                )
            }
            else -> {
                // An index of 0 leaves the layout untouched. Otherwise the width becomes index
                // plus the integer offset computed from 26.0f, and a height of -2 is
                // ViewGroup.LayoutParams.WRAP_CONTENT. requestLayout then applies the new
                // parameters.
                if (this.index != 0) {
                    val view = this.target as FrameLayout?
                    view!!.layoutParams.width = this.index +
                        com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(26.0f, 1).toInt()
                    view.layoutParams.height = -2
                    view.requestLayout()
                }
            }
        }
    }
}
