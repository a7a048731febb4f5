/*
 * A Kotlin suspend lambda of arity two that reports a download outcome to an
 * ArDataDownloaderActivity. invoke builds a fresh instance through create, bound to the given
 * continuation, and runs its body once with Unit; the body never suspends. Mode 0 with a uid
 * passes the uid to the callback. Mode 0 without a uid calls showError(1211), and any other mode
 * is itself passed to showError.
 */
package app.selvatia;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;

import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity;

public final class ArDataDownloadCoroutine2 extends SuspendLambda
        implements Function2<Object, Object, Object> {
    public final int mode;
    public final String arDataUid;
    public final ArDataDownloaderActivity activity;
    public final Function1 callback;
    public ArDataDownloadCoroutine2(int mode, String arDataUid, final ArDataDownloaderActivity activity, Function1 callback, Continuation completion) {
        super(2, completion);
        this.mode = mode;
        this.arDataUid = arDataUid;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ArDataDownloadCoroutine2 coroutine = new ArDataDownloadCoroutine2(mode, arDataUid, activity, callback, completion);
        return coroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The value returned by invokeSuspend is ignored and Unit is returned instead. create
        // copies every captured field, so each invocation runs on its own instance.
        ArDataDownloadCoroutine2 coroutine = (ArDataDownloadCoroutine2) this.create(p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resultToken) {
        com.bumptech.glide.e_2.z(resultToken);
        ArDataDownloaderActivity activity = this.activity;
        int mode = this.mode;
        if (mode == 0) {
            String uid = this.arDataUid;
            if (uid != null) {
                callback.invoke(uid);
            } else {
                activity.showError(1211);
            }
        } else {
            activity.showError(mode);
        }

        return Unit.INSTANCE;
    }
}
