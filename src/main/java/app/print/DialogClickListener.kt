/*
 * A dialog button listener shared by the screen activity and the edit fragment, where kind chooses
 * the behaviour. Kind 0 always dismisses the dialog and also finishes the owning
 * BaseScreenActivity when finishOnClick is set. Any other kind either dismisses the dialog
 * (finishOnClick true) or opens TopScreenActivity from the owning fragment's context.
 */
package app.print

import android.content.DialogInterface
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

class DialogClickListener(
    private val finishOnClick: Boolean,
    private val owner: Any,     // BaseScreenActivity or BaseEditFragment depending on kind
    private val kind: Int,      // 0 = BaseScreenActivity, otherwise BaseEditFragment
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                di.dismiss()
                if (finishOnClick) {
                    (owner as BaseScreenActivity).finish()
                }
            }
            else -> {
                if (finishOnClick) {
                    di.dismiss()
                } else {
                    val context = (owner as BaseEditFragment).requireContext()
                    TopScreenActivity.launch(context, null)
                }
            }
        }
    }
}
