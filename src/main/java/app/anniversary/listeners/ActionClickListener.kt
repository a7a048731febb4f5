/*
 * Handles a click according to the kind fixed at construction, casting the untyped target to the
 * type that kind needs, so a target of the wrong type throws ClassCastException on click. Kind 0
 * opens the register screen from the list activity, kind 1 animates a list row, and kind 2 closes
 * a guidance fragment and may show an info dialog. Every other kind dismisses a Dialog target.
 * Kind 2 gives the dialog's button a new instance of this class with kind 3, so the same class
 * both opens and closes that dialog.
 */
package app.anniversary.listeners

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.Button
import app.animation.AnimationHelper
import app.imageeditor.ui.AlphaTouchListener
import app.inbox.AnniversaryItemAction
import app.inbox.AnniversaryViewHolder
import app.inbox2.GuidanceFragment
import com.elsadex.networkprint.R
import com.elsadex.networkprint.ui.anniversary.AnniversaryListActivity
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity

/** Click handlers shared by the anniversary screens; [kind] selects the action. */
class ActionClickListener(target: Any, kind: Int) : View.OnClickListener {
    val target: Any = target
    val kind: Int = kind

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val context: Context = target as AnniversaryListActivity
                val intent = Intent(context, RegisterAnniversaryActivity::class.java)
                // The extra is set to false, telling RegisterAnniversaryActivity to open for a new
                // entry rather than an edit.
                intent.putExtra("IsAnniversaryEdit", false)
                context.startActivity(intent)
            }

            1 -> {
                val holder: AnniversaryViewHolder = target as AnniversaryViewHolder
                // The holder is not a Context, so the context comes from the row's root view.
                val ctx: Context = holder.binding.root.context
                AnimationHelper.animate(ctx, AnniversaryItemAction(holder, 0))
            }

            2 -> {
                val guidanceFragment: GuidanceFragment = target as GuidanceFragment
                // The fragment is dismissed before the check, so it closes whether or not the
                // dialog follows.
                guidanceFragment.dismiss()
                if (guidanceFragment.shouldShowDialog) {
                    val dialog = Dialog(
                        guidanceFragment.requireContext(), -2147024896
                    )
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog.setCancelable(true)
                    dialog.setContentView(R.layout.jalnetec_viewtype_info_dialog)
                    val btnRoot: Button = dialog.findViewById(R.id.registerbtn)
                    arrayOf<View>(btnRoot)[0].setOnTouchListener(AlphaTouchListener(0.3f, 1))
                    // Kind 3 falls to the else branch, so tapping the button dismisses this
                    // dialog.
                    btnRoot.setOnClickListener(ActionClickListener(dialog, 3))
                    dialog.show()
                }
            }

            else -> (target as Dialog).dismiss()
        }
    }
}
