/*
 * Runs a stored no-argument action when a dialog button is clicked. The kind fixed at construction
 * decides whether the dialog is also dismissed, and whether that happens before or after the
 * action. Kinds 3 and 4 accept a null action.
 */
package app.jalnetec.state;

import kotlin.jvm.functions.Function0;


import android.content.DialogInterface;

/**
 * Click listener that runs a simple action when the button is clicked;
 * depending on its kind the dialog is dismissed as well.
 */
public final class DialogActionClickListener implements DialogInterface.OnClickListener {
    public final Function0 callback;
    // Selects the behaviour of onClick
    public final int kind;

    public DialogActionClickListener(int i, Function0 action) {
        this.kind = i;
        this.callback = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kinds 0 and 1 run the action and then dismiss. Kinds 2 and 5, and any other value, run
        // the action and leave the dialog open.
        switch (this.kind) {
            case 0:
                this.callback.invoke();
                dialogInterface.dismiss();
                return;
            case 1:
                this.callback.invoke();
                dialogInterface.dismiss();
                return;
            case 2:
                this.callback.invoke();
                return;
            case 3:
                // Kinds 3 and 4 dismiss first and skip a null action. Every other kind calls the
                // action directly, so a null action makes it throw.
                dialogInterface.dismiss();
                final Function0 callback = this.callback;
                if (callback != null) {
                    this.callback.invoke();
                }
                return;
            case 4:
                dialogInterface.dismiss();
                final Function0 callback2 = this.callback;
                if (callback2 != null) {
                    this.callback.invoke();
                }
                return;
            case 5:
                this.callback.invoke();
                return;
            default:
                this.callback.invoke();
                return;
        }
    }
}
