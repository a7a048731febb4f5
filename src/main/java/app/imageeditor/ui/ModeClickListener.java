package app.imageeditor.ui;

import android.view.View;

import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar;

/**
 * Click handler for the edit mode buttons.
 */
public final class ModeClickListener implements View.OnClickListener {
    public final int actionId;
    public final EditModeController controller;

    public ModeClickListener(EditModeController editModeController, int i) {
        this.actionId = i;
        this.controller = editModeController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditorMode editorMode = EditorMode.EDIT_CORRECTION_MODE;
        EditorMode editorMode2 = EditorMode.EDIT_SCALE_ROT_MODE;
        switch (this.actionId) {
            case 0:
                EditModeController editModeController = this.controller;
                EditorMode editorMode3 = editModeController.scaleMode;
                // Scale/rotation mode, or correction entered from scale/rotation, resets
                // brightness. Every other mode resets the sliders.
                if (editorMode3 == editorMode2 || (editorMode3 == editorMode && editModeController.editMode == editorMode2)) {
                    editModeController.resetBrightness();
                    break;
                } else {
                    editModeController.resetSliders();
                    break;
                }
            case 1:
                EditModeController editModeController2 = this.controller;
                int progress = ((CircularSeekBar) editModeController2.binding.seekBar).getProgress();
                // Uses the same quarter cycle as the scale bar. For example, 60 becomes 75, and
                // 100 or more, or under 25, becomes 25.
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
                // The callback receives the new value before the bar is updated.
                editModeController2.callback.onValueChanged(i);
                ((CircularSeekBar) editModeController2.binding.seekBar).setProgress(i);
                break;
            case 2:
                EditModeController editModeController3 = this.controller;
                // editMode is set before updateButtonTints and applyMode run. Both buttons then
                // apply EDIT_CORRECTION_MODE.
                editModeController3.editMode = editorMode2;
                editModeController3.updateButtonTints();
                editModeController3.applyMode(editorMode);
                break;
            default:
                EditModeController editModeController4 = this.controller;
                editModeController4.editMode = EditorMode.BRIGHT_CONTRAST_MODE;
                editModeController4.updateButtonTints();
                editModeController4.applyMode(editorMode);
                break;
        }
    }
}
