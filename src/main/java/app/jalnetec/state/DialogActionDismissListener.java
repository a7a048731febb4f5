package app.jalnetec.state;

import kotlin.jvm.functions.Function0;


import android.content.DialogInterface;

/**
 * Dismiss listener which takes a simple callback, and invokes it upon dialog dismissal.
 */
public final class DialogActionDismissListener implements DialogInterface.OnDismissListener {
    public final Function0 action;
    // Selects the behaviour of onDismiss
    public final int kind;

    public DialogActionDismissListener(int i, Function0 action) {
        this.kind = i;
        this.action = action;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Kind 0 needs a non-null action; any other kind accepts null and then does nothing.
        switch (this.kind) {
            case 0:
                this.action.invoke();
                return;
            default:
                Function0 function0 = this.action;
                if (function0 != null) {
                    function0.invoke();
                    return;
                }
                return;
        }
    }
}
