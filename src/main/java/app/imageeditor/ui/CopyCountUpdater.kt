/*
 * Steps the controller's copy count up or down within 1 to maxCopies, then dims whichever button
 * has reached its limit and refreshes both labels; the four views arrive untyped and are cast in
 * the fixed order plus, minus, count, copies.
 */
package app.imageeditor.ui

import android.view.View
import android.widget.TextView
import com.elsadex.instaxsquarelink.R
import printer.weldevik.EffectUtils

class CopyCountUpdater(
    val controller: PrintController,
    val maxCopies: Int
) : Function5<Any, Any, Any, Any, Boolean, Unit> {

    override fun invoke(
        plusButton: Any,
        minusButton: Any,
        countLabel: Any,
        copiesLabel: Any,
        increase: Boolean
    ) {
        val plus = plusButton as View
        val minus = minusButton as View
        val countText = countLabel as TextView
        val copiesText = copiesLabel as TextView
        val c = controller

        if (increase) {
            // Presses past a limit are ignored, not clamped: with maxCopies 0, as
            // createPrintDialog passes when there is no printer info, copies stays at 1 and plus
            // drops to alpha 0.3.
            if (c.copies < maxCopies) {
                c.copies = c.copies + 1
            }
        } else if (c.copies > 1) {
            c.copies = c.copies - 1
        }

        plus.alpha = if (c.copies >= maxCopies) 0.3f else 1.0f
        minus.alpha = if (c.copies <= 1) 0.3f else 1.0f

        val resources = c.context.resources
        copiesText.text = resources.getQuantityString(
            R.plurals.print_label,
            c.copies,
            c.copies
        )

        val displayed = c.copies
        // Counts above 9 are shown as plain digits; smaller ones are formatted by
        // EffectUtils.buildMessageWithValue with "0" instead.
        countText.text = if (displayed > 9) {
            Integer.toString(displayed)
        } else {
            EffectUtils.buildMessageWithValue(displayed, "0")
        }
    }
}
