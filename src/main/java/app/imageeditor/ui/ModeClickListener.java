/*
 * Click handler for the image correction menu whose action id picks one of four jobs. These are a
 * reset, stepping the seek bar through preset values, or switching to the scale and rotate panel
 * or the brightness and contrast panel. Both switches store the edit mode, refresh the button
 * tints, and then apply EDIT_CORRECTION_MODE.
 */
package app.imageeditor.ui;

import android.view.View;

import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar;

public final class ModeClickListener implements View.OnClickListener {
    public final int actionId;
    public final ImageCorrectionMenu controller;

    public ModeClickListener(ImageCorrectionMenu editModeController, int i) {
        this.actionId = i;
        this.controller = editModeController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditorMode editorMode = EditorMode.EDIT_CORRECTION_MODE;
        EditorMode editorMode2 = EditorMode.EDIT_SCALE_ROT_MODE;
        switch (this.actionId) {
            case 0:
                ImageCorrectionMenu editModeController = this.controller;
                EditorMode editorMode3 = editModeController.getScaleMode();
                // When in scale and rotate mode, either directly or as the edit mode under
                // correction mode, the reset goes to resetBrightness. Any other mode calls
                // resetSliders.
                if (editorMode3 == editorMode2 || (editorMode3 == editorMode && editModeController.getEditMode() == editorMode2)) {
                    editModeController.resetBrightness();
                    break;
                } else {
                    editModeController.resetSliders();
                    break;
                }
            case 1:
                ImageCorrectionMenu editModeController2 = this.controller;
                int progress = editModeController2.getBinding().getSeekBar().getProgress();
                // Steps the progress to the next quarter: 25 to 49 goes to 50, 50 to 74 goes to
                // 75, and 75 to 99 goes to 100. A value of 100 or more, or below 25, wraps to 25.
                // For example, 60 becomes 75.
                int i = 25;
                if (25 > progress || progress >= 50) {
                    if (50 <= progress && progress < 75) {
                        i = 75;
                    } else if (75 <= progress) {
                        i = progress >= 100 ? 25 : 100;
                    }
                } else {
                    i = 50;
                }
                // The callback receives the new value before the seek bar is moved to it.
                editModeController2.getCallback().onValueChanged(i);
                editModeController2.getBinding().getSeekBar().setProgress(i);
                break;
            case 2:
                ImageCorrectionMenu editModeController3 = this.controller;
                // The tints are refreshed after the new mode is stored and before the correction
                // mode is applied.
                editModeController3.setEditMode(editorMode2);
                editModeController3.updateButtonTints();
                editModeController3.applyMode(editorMode);
                break;
            default:
                ImageCorrectionMenu editModeController4 = this.controller;
                editModeController4.setEditMode(EditorMode.BRIGHT_CONTRAST_MODE);
                editModeController4.updateButtonTints();
                editModeController4.applyMode(editorMode);
                break;
        }
    }
}
