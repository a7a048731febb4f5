package app.jalnetec.state;

import V4.a_2;

import android.content.DialogInterface;

/**
 * Dismiss listener which takes a simple callback, and invokes it upon dialog dismissal.
 */
public final class DialogActionDismissListener implements DialogInterface.OnDismissListener {
    public final a_2 action;
    // Selects the behaviour of onDismiss
    public final int kind;

    public DialogActionDismissListener(int i, a_2 action) {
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
                a_2 function0 = this.action;
                if (function0 != null) {
                    function0.invoke();
                    return;
                }
                return;
        }
    }
}
