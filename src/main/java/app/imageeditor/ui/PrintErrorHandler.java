package app.imageeditor.ui;

import app.api.ApiClient;

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Coroutine exception handler registered under CoroutineExceptionHandler.Key, with actionId
 * choosing the reaction.
 */
public final class PrintErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final int actionId;
    public final ImageEditorActivity activity;

    public PrintErrorHandler(ImageEditorActivity imageEditorActivity, int i) {
        super(CoroutineExceptionHandler.Key);
        this.actionId = i;
        this.activity = imageEditorActivity;
    }

    @Override // kotlinx.coroutines.CoroutineExceptionHandler
    public final void handleException(CoroutineContext coroutineContext, Throwable th) {
        switch (this.actionId) {
            case 0:
                ApiClient apiClient = ApiClient.instance;
                // The throwable is reduced to an int error code before any further work.
                int errorCode = android.support.v4.media.a_2.p(th);
                m5.d_2 dispatcher = f5.E_2.a;
                // Action 0 hands the code to ErrorDialogCoroutine, which restores the editor UI
                // and shows a dialog.
                f5.w_2.k(f5.w_2.a(k5.m_2.a), null, new ErrorDialogCoroutine(this.activity, errorCode, null), 3);
                break;
            default:
                ApiClient apiClient2 = ApiClient.instance;
                int errorCode2 = android.support.v4.media.a_2.p(th);
                boolean z = ImageEditorActivity.finishOnResume;
                this.activity.getClass();
                m5.d_2 dispatcher2 = f5.E_2.a;
                // Other ids only report the code through NetworkPrintFailureLogger, and no dialog
                // is shown.
                f5.w_2.k(f5.w_2.a(k5.m_2.a), null, new NetworkPrintFailureLogger(errorCode2, null), 3);
                break;
        }
    }
}
