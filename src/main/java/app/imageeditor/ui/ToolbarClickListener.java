/*
 * Click handler for the bottom menu toolbar whose action id picks the button: text or sticker,
 * scale and rotate, print, filter, or brightness and contrast. Every action first calls the
 * fragment's tryClick and does nothing when it returns false. Host calls go to the fragment's
 * callback cast to ImageEditorActivity, so a callback of another EditorHost type would throw
 * ClassCastException.
 */
package app.imageeditor.ui;

import android.view.View;

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int actionId;
    public final BottomMenuFragment fragment;

    public ToolbarClickListener(BottomMenuFragment bottomMenuFragment, int i) {
        this.actionId = i;
        this.fragment = bottomMenuFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                int i = BottomMenuFragment.hiddenOffset;
                BottomMenuFragment bottomMenuFragment = this.fragment;
                if (bottomMenuFragment.tryClick()) {
                    // For a network collage, the text button hands off to the activity instead of
                    // opening the text or sticker mode; with no callback set, the click does
                    // nothing.
                    if (bottomMenuFragment.printType == PrintType.NETWORK_COLLAGE) {
                        EditorHost editorHost = bottomMenuFragment.callback;
                        if (editorHost != null) {
                            ((ImageEditorActivity) editorHost).onNetworkCollageTextClick();
                        }
                    } else {
                        bottomMenuFragment.setEditMode(EditorMode.TEXT_OR_STICKER_MODE);
                    }
                    break;
                }
                break;
            case 1:
                int i2 = BottomMenuFragment.hiddenOffset;
                BottomMenuFragment bottomMenuFragment2 = this.fragment;
                if (bottomMenuFragment2.tryClick()) {
                    // Action 1 opens the scale and rotate panel with no host check.
                    bottomMenuFragment2.setEditMode(EditorMode.EDIT_SCALE_ROT_MODE);
                    break;
                }
                break;
            case 2:
                int i3 = BottomMenuFragment.hiddenOffset;
                BottomMenuFragment bottomMenuFragment3 = this.fragment;
                if (bottomMenuFragment3.tryClick()) {
                    // Printing needs a callback; with none, the click is dropped without any mode
                    // change.
                    EditorHost editorHost2 = bottomMenuFragment3.callback;
                    if (editorHost2 != null) {
                        ((ImageEditorActivity) editorHost2).startPrintAction();
                        break;
                    }
                }
                break;
            case 3:
                int i4 = BottomMenuFragment.hiddenOffset;
                BottomMenuFragment bottomMenuFragment4 = this.fragment;
                if (bottomMenuFragment4.tryClick()) {
                    EditorHost editorHost3 = bottomMenuFragment4.callback;
                    // The filter panel opens only when a callback exists and confirmPrintable
                    // returns true; otherwise the mode stays as it was.
                    if (editorHost3 != null && ((ImageEditorActivity) editorHost3).confirmPrintable()) {
                        bottomMenuFragment4.setEditMode(EditorMode.FILTER_SELECT_MODE);
                        break;
                    }
                }
                break;
            default:
                int i5 = BottomMenuFragment.hiddenOffset;
                BottomMenuFragment bottomMenuFragment5 = this.fragment;
                if (bottomMenuFragment5.tryClick()) {
                    // Any id above 3 opens the brightness and contrast panel.
                    bottomMenuFragment5.setEditMode(EditorMode.BRIGHT_CONTRAST_MODE);
                    break;
                }
                break;
        }
    }
}
