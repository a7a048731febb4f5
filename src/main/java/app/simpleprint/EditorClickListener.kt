/*
 * Handles clicks that reload the fragment's image. Both types act only when the fragment is not
 * busy, BaseEditFragment.isClickAllowed passes, fromUser is false and the image did not come from
 * the Weldevik camera. CopyClick also asks the host editor about unsaved edits and, if there are
 * any, shows a confirm dialog whose confirm action reloads through
 * FragmentActionCallback.ReCropAction. Any other type reloads directly.
 */
package app.simpleprint

import android.view.View
import app.print.BaseEditFragment
import app.imageeditor.ui.ActionTask
import app.imageeditor.ui.CancelClickListener
import android.support.v4.media.AppUtils
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class EditorClickListener(private val fragment: SimplePrintFragment, private val fromUser: Boolean, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when(type) {
            CopyClick -> {
                val f = fragment
                // If any guard fails, the click does nothing at all.
                if (!f.isBusy && BaseEditFragment.isClickAllowed(f) && !fromUser && !f.fromWeldevikCamera) {
                    val listener = f.listener
                    if (null != listener) {
                        // The listener is cast to ImageEditorActivity, so a listener of another
                        // type throws ClassCastException here.
                        val ie = listener as ImageEditorActivity?
                        if (ie!!.hasUnsavedEdits(false, false, false)) {
                            val ctx = f.context
                            // With unsaved edits but no context, neither a dialog nor a reload
                            // happens.
                            if(null != ctx) {
                                val callback = FragmentActionCallback(f, FragmentActionCallback.ReCropAction)
                                // Confirming runs the ReCropAction callback, which calls
                                // reloadImage. Cancelling leaves the image as it is.
                                val alertDialog = AppUtils.showConfirmDialog(ctx, f.getString(R.string.se_s7_popup_title), f.getString(R.string.se_s7_popup_description), f.getString(R.string.se_s7_goback), ActionTask(callback, 13), CancelClickListener(15), false)
                                alertDialog.show()
                            }
                        } else {
                            f.reloadImage()
                        }
                    } else {
                        // With no listener, there are no unsaved edits to check, so the image
                        // reloads at once.
                        f.reloadImage()
                    }
                }
            }
            else -> {
                // BackClick, or any other value, uses the same guard but never asks about unsaved
                // edits.
                val f = fragment
                if (!f.isBusy && BaseEditFragment.isClickAllowed(f) && !fromUser && !f.fromWeldevikCamera) {
                    f.reloadImage()
                }
            }
        }
    }

    companion object {
        const val CopyClick: Int = 0
        const val BackClick: Int = 1
    }
}
