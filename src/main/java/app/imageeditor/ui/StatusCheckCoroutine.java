/*
 * Coroutine body that acts on a server response status for the image editor. Status 0 or 8008 runs
 * the success task; any other status restores the editing UI and shows the activity's error dialog
 * for that status. Nothing in it suspends, so it completes in one call.
 */
package app.imageeditor.ui;

import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel;
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class StatusCheckCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ServerResponseModel $model;
    public final ImageEditorTask $onSuccess;
    public final ImageEditorActivity $this_checkNetworkStatus;

    public StatusCheckCoroutine(ServerResponseModel serverResponseModel, ImageEditorTask viewInflater, ImageEditorActivity imageEditorActivity, Continuation continuation) {
        super(2, continuation);
        this.$model = serverResponseModel;
        this.$onSuccess = viewInflater;
        this.$this_checkNetworkStatus = imageEditorActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh instance carrying the same response, success task and activity,
        // bound to the new continuation.
        ImageEditorTask viewInflater = this.$onSuccess;
        ImageEditorActivity imageEditorActivity = this.$this_checkNetworkStatus;
        return new StatusCheckCoroutine(this.$model, viewInflater, imageEditorActivity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Creates and runs the body at once with Unit as the resume value.
        StatusCheckCoroutine statusCheckCoroutine = (StatusCheckCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        statusCheckCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        com.bumptech.glide.e_2.z(obj);
        // Only these two status values count as success; for example, status 1 takes the error
        // path and its code is passed to the dialog.
        if (this.$model.getStatus() != 0 && this.$model.getStatus() != 8008) {
            boolean z = ImageEditorActivity.finishOnResume;
            ImageEditorActivity imageEditorActivity = this.$this_checkNetworkStatus;
            // The editing UI is restored before the dialog is shown, as in ErrorDialogCoroutine.
            imageEditorActivity.restoreEditUi();
            ImageEditorActivity.checkNetworkAndShowDialog(imageEditorActivity, this.$model.getStatus());
        } else {
            this.$onSuccess.invoke();
        }
        return Unit.INSTANCE;
    }
}
