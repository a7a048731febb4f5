package app.listeners

import android.app.Dialog
import android.view.View

/**
 * Click listener chosen by kind, holding the action and what it acts on. Kinds 15 and 16 are the
 * buttons of the first-run guidance dialog: they close the dialog ([second]) and run the
 * navigation ([first]). Other areas add their kinds.
 */
class MultiActionClickListener(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val kind: Int,
) : View.OnClickListener {

    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View?) {
        when (kind) {
            15, 16 -> {
                (second as Dialog).dismiss()
                (first as () -> Any?).invoke()
            }
            else -> throw IllegalArgumentException("MultiActionClickListener kind $kind")
        }
    }
}
