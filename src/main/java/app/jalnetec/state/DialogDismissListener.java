package app.jalnetec.state;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.google.ar.sceneform.ux.BaseArFragment;

/**
 * Dismiss listener that either clears the keep-screen-on flag of a dialog's window
 * or forwards the dismissal to a {@link BaseArFragment}.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final View.OnCreateContextMenuListener listener;
    // Selects the behaviour of onDismiss
    public final int kind;

    public DialogDismissListener(View.OnCreateContextMenuListener createContextMenuListener, int i) {
        this.kind = i;
        this.listener = createContextMenuListener;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Non-zero kinds need listener to be a BaseArFragment and kind 0 needs a Dialog, or a
        // ClassCastException is thrown.
        if (this.kind != 0) {
            BaseArFragment.k((BaseArFragment) this.listener, dialogInterface);
            return;
        }
        Window window = ((Dialog) this.listener).getWindow();
        if (window != null) {
            // 128 is FLAG_KEEP_SCREEN_ON; clearing it lets the screen turn off again once the
            // dialog is gone.
            window.clearFlags(128);
        }
    }
}
