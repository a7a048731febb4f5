/*
 * Handles the end of a print progress step on the image editor activity. When the pending count is
 * above zero and there is no cancel, it calls handlePrintClick again; otherwise it clears the
 * print state.
 */
package app.imageeditor.ui;

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EditorStateCallback implements Function1 {
    public final int pendingCount;
    public final boolean cancelled;
    public final ImageEditorActivity activity;

    public EditorStateCallback(int i, boolean z, ImageEditorActivity imageEditorActivity) {
        this.pendingCount = i;
        this.cancelled = z;
        this.activity = imageEditorActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Boolean) obj).booleanValue();
        boolean z = ImageEditorActivity.finishOnResume;
        int i = this.pendingCount;
        ImageEditorActivity imageEditorActivity = this.activity;
        // Stops the progress dialog and clears isPrinting before calling handlePrintClick, so the
        // click handler sees the activity as not printing.
        if (i > 0 && !this.cancelled) {
            PrintController printController = imageEditorActivity.printProgressDialog;
            if (printController != null) {
                printController.stopped = true;
            }
            imageEditorActivity.isPrinting = false;
            imageEditorActivity.handlePrintClick();
        } else {
            // With a zero pending count or a cancel, this drops the dialog reference and the
            // printed image data as well as clearing the flag.
            imageEditorActivity.printProgressDialog = null;
            imageEditorActivity.isPrinting = false;
            imageEditorActivity.printedImageData = null;
        }
        return Unit.INSTANCE;
    }
}
