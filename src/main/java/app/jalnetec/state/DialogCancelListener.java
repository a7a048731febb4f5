package app.jalnetec.state;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;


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
        // target's type must match kind: a Function0 for 0, a Function1 for 1, an ActivityHolder otherwise;
        // a mismatch throws.
        switch (kind) {
            case 0:
                ((Function0) target).invoke();
                return;
            case 1:
                // Sends the same "_cancelled_" marker used by DialogResultClickListener.
                Object callback = target;
                ((Function1) callback).invoke("_cancelled_");
                return;
            default:
                ((ActivityHolder) target).activity.finish();
                return;
        }
    }
}
