/*
 * Click handler whose behavior is chosen by kind, with its four untyped values cast differently in
 * each branch. Kind 0 forwards a sketch thumbnail's source, path and index to the adapter's
 * listener. Kind 1 reports the index of the checked radio button in a list together with the
 * dialog. Any other kind checks a trimmed name from a text field before passing it on and closing
 * the dialog.
 */
package ui.sketch.adapters

import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function1

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import com.elsadex.instaxsquarelink.R

class ClickAction(
    private val source_: Any?,
    private val callback_: Any?,
    private val dialog_: Any?,
    private val extra_: Any?,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val adapter = source_ as SketchThumbAdapter
                adapter.listener.invoke(
                    callback_ as String,
                    dialog_ as String,
                    extra_ as Int?
                )
            }

            1 -> {
                // Finds the button whose id matches the group's checked id. If none is checked,
                // this is null and indexOf below gives -1.
                val radioButtonId = (source_ as ArrayList<*>).firstNotNullOfOrNull { element ->
                    if((element as RadioButton).id == (extra_ as RadioGroup).checkedRadioButtonId){element} else{null}
                }
                val index = source_.indexOf(radioButtonId)

                (callback_ as Function2<Any?, Any?, Any?>).invoke(index, dialog_ as Dialog)
            }

            else -> {
                val editText = source_ as EditText
                val name = editText.text.toString().trim().toString()

                val positionCallback = callback_ as Function1<String, Unit>
                val dialog = dialog_ as Dialog
                if (name.isNotEmpty()) {
                    // Names of up to 140 characters are accepted. A name of 141 or more characters
                    // shows an alert and leaves the input dialog open.
                    if (name.length <= 140) {
                        positionCallback.invoke(name)
                        dialog.dismiss()
                    } else {
                        val context = extra_ as Context
                        val errorMessage = context.getString(R.string.print_name_character_limit_msg)
                        val alertDialog = AlertDialog.Builder(context)
                            .setTitle("")
                            .setMessage(errorMessage)
                            .setPositiveButton(
                                context.getString(R.string.ok), null
                            )
                            .setCancelable(false)
                            .create()

                        alertDialog.setCanceledOnTouchOutside(false)
                        alertDialog.show()

                        val okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        // The button text keeps its own case instead of the default all-caps
                        // style.
                        okButton.isAllCaps = false
                    }
                } else {
                    // An empty or whitespace-only name is reported with this marker string rather
                    // than a name, and the dialog still closes.
                    positionCallback.invoke("_cancelled_")
                    dialog.dismiss()
                }
            }
        }
    }
}
