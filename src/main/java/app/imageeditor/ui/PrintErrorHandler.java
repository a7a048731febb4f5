/*
 * Coroutine exception handler for the image editor's print work. It turns the thrown error into an
 * integer code and, depending on the action id, launches a coroutine on the main dispatcher. That
 * coroutine either restores the editing UI and shows the error dialog for the code, or reports a
 * network print download failure with it.
 */
package app.imageeditor.ui;

import api.ApiClient;

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class PrintErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final int actionId;
    public final ImageEditorActivity activity;

    public PrintErrorHandler(ImageEditorActivity imageEditorActivity, int i) {
        // Registering under CoroutineExceptionHandler.Key is what makes coroutines using this
        // context route uncaught exceptions here.
        super(CoroutineExceptionHandler.Key);
        this.actionId = i;
        this.activity = imageEditorActivity;
    }

    @Override // kotlinx.coroutines.CoroutineExceptionHandler
    public final void handleException(CoroutineContext coroutineContext, Throwable th) {
        switch (this.actionId) {
            case 0:
                ApiClient apiClient = ApiClient.instance;
                int errorCode = android.support.v4.media.a_2.p(th);
                kotlinx.coroutines.CoroutineDispatcher dispatcher = kotlinx.coroutines.Dispatchers.getDefault();
                // A new scope over Dispatchers.Main is built for each error, so the dialog work
                // runs on the UI thread and is not cancelled along with the failed coroutine.
                kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain()),
                        kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                        new ErrorDialogCoroutine(this.activity, errorCode, null));
                break;
            default:
                ApiClient apiClient2 = ApiClient.instance;
                int errorCode2 = android.support.v4.media.a_2.p(th);
                boolean z = ImageEditorActivity.finishOnResume;
                this.activity.getClass();
                kotlinx.coroutines.CoroutineDispatcher dispatcher2 = kotlinx.coroutines.Dispatchers.getDefault();
                // The second action only logs: no editing UI is restored or dialog shown, and the
                // code goes to NetworkPrintFailureLogger.
                kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.Dispatchers.getMain()),
                        kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                        new NetworkPrintFailureLogger(errorCode2, null));
                break;
        }
    }
}
