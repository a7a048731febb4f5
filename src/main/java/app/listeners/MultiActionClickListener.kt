package app.listeners

import android.app.Dialog
import android.view.View
import app.imageeditor.ui.ThrottledFragment
import app.overlay.IconLayoutManager

/**
 * Click listener chosen by kind, holding the action and what it acts on:
 * - 1: the close button of the editor's text dialog: the dialog's callback ([first]) gets the
 *   "_cancelled_" marker with the dialog ([second]), as the dialog's cancel does;
 * - 2 and 18: a print dialog's button (the batch dialog's stop, the copy count): its action
 *   ([first]) gets the dialog ([second]);
 * - 3 and 4: a slot of the text menu or of the editor's bottom menu ([first], which ignores
 *   quick repeats) runs its action ([second]);
 * - 7: the settings privacy dialog's close button: the dialog ([second]) closes;
 * - 11: the delete control of a selected icon: the editor asks before the icon ([second]) goes;
 * - 15 and 16: the buttons of the first-run guidance dialog: they close the dialog ([second]) and
 *   run the navigation ([first]).
 */
class MultiActionClickListener(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
) : View.OnClickListener {

    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View?) {
        when (kind) {
            1 -> (first as (String, Dialog) -> Any?).invoke("_cancelled_", second as Dialog)
            2, 18 -> (first as (Dialog) -> Any?).invoke(second as Dialog)
            3, 4 -> if ((first as ThrottledFragment).tryClick()) (second as () -> Any?).invoke()
            7 -> (second as Dialog).dismiss()
            11 -> (first as IconLayoutManager).sizeListener.showConfirmDialog(second as View)
            15, 16 -> {
                (second as Dialog).dismiss()
                (first as () -> Any?).invoke()
            }
            else -> throw IllegalArgumentException("MultiActionClickListener kind $kind")
        }
    }
}
