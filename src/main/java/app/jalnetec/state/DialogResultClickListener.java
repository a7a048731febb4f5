package app.jalnetec.state;

import kotlin.jvm.functions.Function1;


import android.app.Dialog;
import android.view.View;

/**
 * Click listener that passes the dialog to the callback, or for other kinds
 * reports a cancellation and cancels the dialog.
 */
public final class DialogResultClickListener implements View.OnClickListener {
    public final Function1 callback;
    public final Dialog dialog;
    // Selects the behaviour of onClick
    public final int kind;

    public DialogResultClickListener(Function1 callback, Dialog dialog, int i) {
        kind = i;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 behave the same: the dialog is handed to the callback, and this listener
        // does not close it.
        switch (kind) {
            case 0:
                Function1 function1 = callback;
                Dialog dialog1 = dialog;
                function1.invoke(dialog1);
                return;
            case 1:
                Function1 function12 = callback;
                Dialog dialog2 = dialog;
                function12.invoke(dialog2);
                return;
            default:
                // Other kinds send the fixed "_cancelled_" marker first, so the callback runs
                // before the dialog is cancelled.
                callback.invoke("_cancelled_");
                dialog.cancel();
                return;
        }
    }
}
