package app.jalnetec.state;

import V4.a_2;
import V4.l_2;

import android.content.DialogInterface;

import app.barcode.ActivityHolder;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final Object target;
    // Selects how target is treated in onCancel
    public final int kind;

    public DialogCancelListener(Object target, int i) {
        kind = i;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // target's type must match kind: an a_2 for 0, an l_2 for 1, an ActivityHolder otherwise;
        // a mismatch throws.
        switch (kind) {
            case 0:
                ((a_2) target).invoke();
                return;
            case 1:
                // Sends the same "_cancelled_" marker used by DialogResultClickListener.
                Object callback = target;
                ((l_2) callback).invoke("_cancelled_");
                return;
            default:
                ((ActivityHolder) target).activity.finish();
                return;
        }
    }
}
