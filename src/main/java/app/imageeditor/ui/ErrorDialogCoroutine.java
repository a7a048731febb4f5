/*
 * Coroutine body that restores the image editor's editing UI and then shows the network error
 * dialog for the stored error type. PrintErrorHandler launches it on the main dispatcher, so both
 * calls run on the UI thread.
 */
package app.imageeditor.ui;

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ErrorDialogCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImageEditorActivity $this_checkNetworkStatus;
    public final int $type;

    public ErrorDialogCoroutine(ImageEditorActivity imageEditorActivity, int i, Continuation continuation) {
        super(2, continuation);
        this.$this_checkNetworkStatus = imageEditorActivity;
        this.$type = i;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh instance with the same activity and type, bound to the given
        // continuation.
        return new ErrorDialogCoroutine(this.$this_checkNetworkStatus, this.$type, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates a new instance for the given scope and runs its body at once with Unit. Nothing
        // in the body suspends, so Unit is always returned.
        ErrorDialogCoroutine errorDialogCoroutine = (ErrorDialogCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        errorDialogCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        com.bumptech.glide.e_2.z(obj);
        boolean z = ImageEditorActivity.finishOnResume;
        ImageEditorActivity imageEditorActivity = this.$this_checkNetworkStatus;
        // The editing UI is restored before the dialog is shown.
        imageEditorActivity.restoreEditUi();
        ImageEditorActivity.checkNetworkAndShowDialog(imageEditorActivity, this.$type);
        return Unit.INSTANCE;
    }
}
