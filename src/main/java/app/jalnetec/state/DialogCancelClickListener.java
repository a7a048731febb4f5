package app.jalnetec.state;

import kotlin.jvm.functions.Function0;


import android.app.Dialog;
import android.view.View;

/**
 * Click listener that runs the action and then cancels the dialog.
 */
public final class DialogCancelClickListener implements View.OnClickListener {
    public final Function0 action;
    public final Dialog dialog;
    // Selects the behaviour of onClick
    public final int kind;

    public DialogCancelClickListener(Function0 action, Dialog dialog, int i) {
        this.kind = i;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Both branches are identical, so kind has no effect: the action always runs before the
        // dialog is cancelled.
        if (kind != 0) {
            action.invoke();
            dialog.cancel();
        } else {
            action.invoke();
            dialog.cancel();
        }
    }
}
