/*
 * Routes a dialog button click to a CallbackHolder: kind 0 calls applyResult and any other kind
 * calls clearWindowFlags. The which argument is ignored, so only the kind given at construction
 * decides which of the two runs.
 */
package app.dialog2;

import app.device.connection.CallbackHolder;

import android.content.DialogInterface;

/**
 * Listens positive or negative callback result
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {

    public final CallbackHolder target;
    public final int kind; // ok=0, cancel=1

    public DialogDismissListener(CallbackHolder okListener, int kind) {
        this.kind = kind;
        this.target = okListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                target.applyResult();
                break;

            default:
                target.clearWindowFlags();
        }
    }
}
