/*
 * Dialog button listener whose behaviour is chosen by kind: kind 0 does nothing and every other
 * kind dismisses the dialog. It holds no dialog of its own and acts on the DialogInterface passed
 * to onClick, so one instance can serve any dialog.
 */
package app.device.connection;

import android.content.DialogInterface;

import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity;

import app.print.BaseEditFragment;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    // Selects which click behaviour this listener performs.
    public final int kind;

    /**
     * Kind 0 takes no action from this listener.
     */
    private final void ignoreClick(DialogInterface dialogInterface, int i) {
    }

    private final void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private final void dismissFromFragment(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private final void dismissFromArEditor(DialogInterface dialogInterface, int i) {
        int i2 = ArEditScreenActivity.sessionCounter;
        dialogInterface.dismiss();
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ignoreClick(dialogInterface, i);
                return;
            case 1:
                dismissDialog(dialogInterface, i);
                return;
            case 2:
                dismissFromArEditor(dialogInterface, i);
                return;
            // Kind 3 and any value outside 0 to 2 end up here.
            default:
                dismissFromFragment(dialogInterface, i);
                return;
        }
    }

    public DismissClickListener(int i) {
        this.kind = i;
    }

    /**
     * Sets kind 3; only the kind is stored from this constructor.
     */
    public DismissClickListener(BaseEditFragment baseEditFragment) {
        this.kind = 3;
    }
}
