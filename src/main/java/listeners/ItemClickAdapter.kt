package listeners

import android.content.DialogInterface

/** Kind 2: hands the index of the chosen list item to handler. */
class ItemClickAdapter(private val handler: (Int) -> Unit, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        handler(which)
        dialog.dismiss()
    }
}
