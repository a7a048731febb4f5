/*
 * Scrolls the text edit panel's color list to the panel's selected index, jumping with action 0
 * and animating with any other id.
 */
package app.imageeditor.ui;

public final class ScrollRunnable implements Runnable {
    public final int actionId;
    public final TextEditPanel owner;

    public ScrollRunnable(TextEditPanel colorEditorOwner, int i) {
        this.actionId = i;
        this.owner = colorEditorOwner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.actionId) {
            case 0:
                TextEditPanel colorEditorOwner = this.owner;
                // scrollToPosition moves at once without animation. The index is read when the
                // runnable runs, not when it is created.
                colorEditorOwner.getColorRecycler().scrollToPosition(colorEditorOwner.getSelectedIndex());
                break;
            default:
                TextEditPanel colorEditorOwner2 = this.owner;
                colorEditorOwner2.getColorRecycler().smoothScrollToPosition(colorEditorOwner2.getSelectedIndex());
                break;
        }
    }
}
