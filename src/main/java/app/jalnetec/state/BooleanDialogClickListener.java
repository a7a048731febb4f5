package app.jalnetec.state;

import app.collage.CallbackHandler;

import android.content.DialogInterface;

/**
 * Click listener that passes true to the callback, or for other kinds
 * dismisses the dialog and passes false.
 */
public final class BooleanDialogClickListener implements DialogInterface.OnClickListener {
    public final CallbackHandler callback;
    // Selects the behaviour of onClick
    public final int kind;

    public BooleanDialogClickListener(CallbackHandler callbackHandler, int i) {
        kind = i;
        this.callback = callbackHandler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Kind 0 reports true without dismissing; other kinds dismiss first, so the callback sees
        // the dialog already closed when it receives false.
        switch (kind) {
            case 0:
                callback.invoke(true);
                return;
            default:
                dialogInterface.dismiss();
                callback.invoke(false);
                return;
        }
    }
}
