/*
 * Forwards a click to a CopyCountUpdater, passing the two image buttons and two labels held by a
 * BackgroundFilterEditor, plus a Boolean fixed by kind.
 */
package app.jalnetec.state;

import app.dispatch.BackgroundFilterEditor;
import app.imageeditor.ui.CopyCountUpdater;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public final class ToggleButtonClickListener implements View.OnClickListener {
    public final CopyCountUpdater controller;
    public final BackgroundFilterEditor views;
    // Kind 0 passes TRUE, any other kind passes FALSE
    public final int kind;

    public ToggleButtonClickListener(CopyCountUpdater copyCountUpdater, BackgroundFilterEditor backgroundFilterEditor, int i) {
        this.kind = i;
        this.controller = copyCountUpdater;
        this.views = backgroundFilterEditor;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind != 0) {
            CopyCountUpdater copyCountUpdater = this.controller;
            BackgroundFilterEditor backgroundFilterEditor = this.views;
            // Arguments go buttonB, buttonA, labelA, labelB, so the B button comes first while the
            // labels stay A then B. Each field must hold an ImageButton or TextView, or its cast
            // throws.
            copyCountUpdater.invoke((ImageButton) backgroundFilterEditor.buttonB, (ImageButton) backgroundFilterEditor.buttonA, (TextView) backgroundFilterEditor.labelA, (TextView) backgroundFilterEditor.labelB, Boolean.FALSE);
            return;
        }
        CopyCountUpdater copyCountUpdater2 = this.controller;
        BackgroundFilterEditor backgroundFilterEditor2 = this.views;
        // Same call as the other branch, differing only in the flag.
        copyCountUpdater2.invoke((ImageButton) backgroundFilterEditor2.buttonB, (ImageButton) backgroundFilterEditor2.buttonA, (TextView) backgroundFilterEditor2.labelA, (TextView) backgroundFilterEditor2.labelB, Boolean.TRUE);
    }
}
