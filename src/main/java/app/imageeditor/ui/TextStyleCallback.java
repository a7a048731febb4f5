/*
 * Integer callback for the text edit panel. Action 0 treats the value as a gravity and aligns the
 * active text view; any other id treats the value as a color for the active text or its
 * background.
 */
package app.imageeditor.ui;

import android.view.View;
import android.widget.TextView;

import app.color.ColorPickerMode;
import app.editor.ui.TextOverlayManager;

import com.elsadex.instaxsquarelink.R;
import com.dordato.texteditor.texteditor.model.TextProperties;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TextStyleCallback implements Function1 {
    public final int actionId;
    public final TextEditPanel owner;

    public TextStyleCallback(TextEditPanel colorEditorOwner, int i) {
        this.actionId = i;
        this.owner = colorEditorOwner;
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        TextEditPanel colorEditorOwner = this.owner;
        int intValue = ((Integer) obj).intValue();
        switch (this.actionId) {
            case 0:
                // The listener runs before the alignment is applied, and it is called even when no
                // text view is active.
                colorEditorOwner.getListener().invoke();
                TextOverlayManager textOverlayManager = colorEditorOwner.getTextEditor();
                View view = textOverlayManager.getActiveView();
                if (view != null) {
                    ((TextView) view.findViewById(R.id.item_text_layout)).setGravity(intValue | 16);
                    // The alignment is also stored in the properties kept under the view's id. If
                    // there is no entry for that id, only the view changes.
                    TextProperties textProperties = (TextProperties) textOverlayManager.getPropertiesById().get(view.getId());
                    if (textProperties != null) {
                        textProperties.setAlignment(intValue);
                    }
                }
                break;
            default:
                // Only the TEXT_COLOR target colors the text. Every other target, including
                // COLOR_LIST and IMAGE_DROPPER, sets the text background; both paths use
                // HSBA_COLOR mode.
                if (colorEditorOwner.getColorTarget() == ColorTargetType.TEXT_COLOR) {
                    TextOverlayManager textOverlayManager2 = colorEditorOwner.getTextEditor();
                    ColorPickerMode colorPickerMode = ColorPickerMode.HSBA_COLOR;
                    int i = TextOverlayManager.minSize;
                    textOverlayManager2.setTextColor2(intValue, colorPickerMode, null);
                } else {
                    TextOverlayManager textOverlayManager3 = colorEditorOwner.getTextEditor();
                    ColorPickerMode colorPickerMode2 = ColorPickerMode.HSBA_COLOR;
                    int i2 = TextOverlayManager.minSize;
                    textOverlayManager3.setTextBackgroundColor(intValue, colorPickerMode2, null);
                }
                break;
        }
        return unit;
    }
}
