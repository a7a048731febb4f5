/*
 * Turns a dialog cancel into a call of the two-argument callback with the marker string
 * "_cancelled_" and the dialog, letting the callback recognise a cancel by that string.
 */
package app.imageeditor.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function2;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final Function2 callback;
    public final Dialog dialog;

    public DialogCancelListener(Function2 function2, Dialog dialog) {
        this.callback = function2;
        this.dialog = dialog;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        this.callback.invoke("_cancelled_", this.dialog);
    }
}
