package app.editor.ui;

import android.view.View;

/**
 * Callback inteface
 */
public interface EditorListener {
    /**
     * Receives the overlay root view that OverlayClickListener was built with.
     */
    void onViewSelected(View current);

    void onViewDeselected(View current);

    void onTextEdited(View current, String text);

    void onValueChanged(View current, int property, String formatedValue);

    void onDismiss();

    /** The selected text box was removed (undo): the editor leaves text editing as on dismiss. */
    default void onViewRemoved() {
        onDismiss();
    }
}
