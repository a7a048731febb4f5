/*
 * Gates the secondary and primary buttons of a PrintEditHelper on the length of the watched text.
 * The buttons are re-checked in afterTextChanged after each edit. The other two TextWatcher
 * callbacks do nothing.
 */
package app.jalnetec.state;

import app.dispatch.PrintEditHelper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Watches the length of the entered text and enables both buttons
 * only while it is exactly four characters long.
 */
public final class PinLengthWatcher implements TextWatcher {
    public final PrintEditHelper holder;

    public PinLengthWatcher(PrintEditHelper printEditHelper) {
        this.holder = printEditHelper;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        PrintEditHelper printEditHelper = this.holder;
        // A null Editable disables the buttons just as three or five characters would.
        if (editable == null || editable.length() != 4) {
            // Both fields are cast to Button, so each must hold a Button or the cast throws.
            Button button = (Button) printEditHelper.secondary;
            // Only the secondary button has its clickable flag changed; the primary changes
            // through setEnabled alone.
            button.setClickable(false);
            button.setEnabled(false);
            Button button2 = (Button) printEditHelper.primary;
            button2.setEnabled(false);
            button2.setEnabled(false);
            return;
        }
        Button button3 = (Button) printEditHelper.secondary;
        button3.setClickable(true);
        button3.setEnabled(true);
        Button button4 = (Button) printEditHelper.primary;
        button4.setEnabled(true);
        button4.setEnabled(true);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
