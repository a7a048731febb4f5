/*
 * A suspend lambda that, when invoked, calls the activity's loadData, sets result code 2000 and
 * finishes the activity. invoke runs the body at once on a fresh instance made by create.
 */
package app.selvatia;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity;

public final class ArDataFinishCoroutine extends SuspendLambda
        implements Function2<Object, Object, Object> {
    public final ArDataDownloaderActivity activity;
    public ArDataFinishCoroutine(final ArDataDownloaderActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ArDataFinishCoroutine coroutine = new ArDataFinishCoroutine(activity, completion);
        return coroutine;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ArDataFinishCoroutine coroutine = (ArDataFinishCoroutine) this.create(p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object resultToken) {
        com.bumptech.glide.e_2.z(resultToken);
        activity.loadData();
        // setResult must come before finish, because the result is delivered to the calling
        // activity as this one finishes.
        activity.setResult(2000);
        activity.finish();
        return Unit.INSTANCE;
    }
}
