/*
 * Forwards a click to the TextOverlayManager's callback as onViewSelected, passing the view given
 * at construction rather than the clicked view v. The callback is read from the manager at click
 * time, so one set or cleared after construction is honored, and a null callback makes the click
 * do nothing.
 */
package app.editor.ui;

import android.view.View;

public final class OverlayClickListener implements View.OnClickListener {

    public final View view;
    public final int kind;
    public final TextOverlayManager listener;

    public OverlayClickListener(TextOverlayManager textEditorDialog, View rootView, int kind) {
        this.kind = kind;
        this.listener    = textEditorDialog;
        this.view = rootView;
    }

    @Override
    public final void onClick(View v) {

        // Every kind, 0 or not, ends in the same null check and onViewSelected call.
        switch (kind) {
            case 0:
                EditorListener listener = this.listener.callback;
                if(listener != null) {
                    listener.onViewSelected(view);
                }
                break;

            default:
                listener = this.listener.callback;
                if(listener != null) {
                    listener.onViewSelected(view);
                }
        }
    }
}
