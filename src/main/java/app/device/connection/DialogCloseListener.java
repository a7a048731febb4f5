/*
 * View click listener that closes a stored dialog, choosing dismiss or cancel by kind. Kinds 1, 2
 * and 3 cancel the dialog, which also fires its cancel listener. Kinds 0 and 4, and any other
 * value, dismiss it.
 */
package app.device.connection;

import android.app.Dialog;
import android.view.View;

import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity;
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity;
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity;

import app.imageeditor.ui.CancelClickListener;

public final class DialogCloseListener implements View.OnClickListener {
    // Selects which close behaviour this listener performs.
    public final int kind;
    public final Dialog dialog;

    /**
     * Kind 0 dismisses the dialog without firing its cancel listener.
     */
    private final void dismissFromSettings(View view) {
        int i = SettingsActivity.DEFAULT_VALUE;
        this.dialog.dismiss();
    }

    /**
     * Kind 1 cancels the dialog, so its cancel listener runs as well.
     */
    private final void cancelFromEditor(View view) {
        this.dialog.cancel();
        boolean z = ImageEditorActivity.isOpen;
    }

    private final void cancelSecondary(View view) {
        this.dialog.cancel();
    }

    private final void cancelPrimary(View view) {
        this.dialog.cancel();
    }

    private final void dismissDialog(View view) {
        this.dialog.dismiss();
    }

    /**
     * Any kind above 4, and any negative kind, ends up here.
     */
    private final void dismissFromArEditor(View view) {
        int i = ArEditScreenActivity.sessionCounter;
        this.dialog.dismiss();
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                dismissFromSettings(view);
                return;
            case 1:
                cancelFromEditor(view);
                return;
            case 2:
                cancelPrimary(view);
                return;
            case 3:
                cancelSecondary(view);
                return;
            case 4:
                dismissDialog(view);
                return;
            default:
                dismissFromArEditor(view);
                return;
        }
    }

    /**
     * kind picks the close behaviour in onClick; the dialog must be non-null, or every kind throws
     * on click.
     */
    public DialogCloseListener(Dialog dialog, int i) {
        this.kind = i;
        this.dialog = dialog;
    }

    /**
     * Fixes kind at 1, so clicks cancel the dialog; only the dialog is kept from the arguments.
     */
    public DialogCloseListener(Dialog dialog, CancelClickListener cancelClickListener) {
        this.kind = 1;
        this.dialog = dialog;
    }
}
