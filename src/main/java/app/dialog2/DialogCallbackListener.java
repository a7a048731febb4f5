/*
 * Routes a dialog button click to a ConfirmListener: kind 0 calls onConfirm and any other kind
 * calls onCancel. The pressed button passed as which plays no part, so the kind fixed at
 * construction alone picks the callback.
 */
package app.dialog2;

import confirm.ConfirmListener;

import android.content.DialogInterface;

/**
 * Listens Ok or cancel event
 */
public final class DialogCallbackListener implements DialogInterface.OnClickListener {

    public final ConfirmListener target;
    public final int kind; // ok=0, cancel=1

    public DialogCallbackListener(ConfirmListener okListener, int kind) {
        this.kind = kind;
        this.target = okListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                target.onConfirm();
                break;

            default:
                target.onCancel();
        }
    }
}
