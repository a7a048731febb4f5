/*
 * Builds the speech bubble text editor for the image editor from the card's measured content
 * holder width and attaches it to the activity. It is invoked as a no-argument Kotlin function and
 * returns Unit.
 */
package app.imageeditor.ui;

import android.widget.RelativeLayout;

import app.collage.CollagePrintFragment;
import app.textedit.layout.EditorConfig;
import app.textedit.layout.SpeechBubbleEditor;

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity;
import com.dordato.text_editor.texteditor.components.GuidelineView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ContentLayoutInitializer implements Function0 {
    public final ImageEditorActivity activity;
    public final CollagePrintFragment fragment;
    public final RelativeLayout contentLayout;
    public final GuidelineView guidelineView;
    public final RelativeLayout overlayLayout;

    public ContentLayoutInitializer(CollagePrintFragment collagePrintFragment, ImageEditorActivity imageEditorActivity, RelativeLayout relativeLayout, GuidelineView guidelineView, RelativeLayout relativeLayout2) {
        this.fragment = collagePrintFragment;
        this.activity = imageEditorActivity;
        this.contentLayout = relativeLayout;
        this.guidelineView = guidelineView;
        this.overlayLayout = relativeLayout2;
    }

    @Override
    public final Object invoke() {
        boolean z = ImageEditorActivity.finishOnResume;
        CollagePrintFragment collagePrintFragment = this.fragment;
        // Three sizes are taken as fractions of the holder's measured width: 2.5%, 5% and 3.75%.
        // For a 1080 pixel holder that gives 27, 54 and 40.5. Before the holder is measured its
        // width is 0, so all three come out as 0.
        float measuredWidth = collagePrintFragment.getCardView().getContentHolder().getMeasuredWidth() * 0.025f;
        float measuredWidth2 = collagePrintFragment.getCardView().getContentHolder().getMeasuredWidth() * 0.05f;
        float measuredWidth3 = collagePrintFragment.getCardView().getContentHolder().getMeasuredWidth() * 0.0375f;
        ImageEditorActivity imageEditorActivity = this.activity;
        // The 5% and 3.75% values go in first and the 2.5% value fills the last two slots, so the
        // argument order matters.
        EditorConfig editorConfig = new EditorConfig(imageEditorActivity, this.contentLayout, this.guidelineView, this.overlayLayout, measuredWidth2, measuredWidth3, measuredWidth, measuredWidth);
        SpeechBubbleEditor speechBubbleEditor = new SpeechBubbleEditor(editorConfig);
        imageEditorActivity.speechBubbleEditor = speechBubbleEditor;
        // The new editor takes the activity's host reference, copied after the editor is stored on
        // the activity.
        speechBubbleEditor.activityHost = imageEditorActivity.activityHost;
        return Unit.INSTANCE;
    }
}
