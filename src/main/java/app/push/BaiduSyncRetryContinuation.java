/*
 * Coroutine body that runs after a Baidu push registration sync. It calls the supplied success
 * callback when the response status is one of three accepted codes, then logs the status to both
 * the in-app logger and Logcat. invoke goes through create to get a new instance holding the same
 * response and callback, then runs invokeSuspend once with Unit.
 */
package app.push;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.functions.Function0;

import logging.LoggerKt;

import printer.weldevik.EffectUtils;

import kotlin.Unit;

import android.util.Log;

import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel;

import java.util.ArrayList;

public final class BaiduSyncRetryContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ServerResponseModel $response;
    public final Function0 $onSuccess;

    public BaiduSyncRetryContinuation(ServerResponseModel serverResponseModel, Function0 function0, Continuation continuation2) {
        super(2, continuation2);
        this.$response = serverResponseModel;
        this.$onSuccess = function0;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation2) {
        return new BaiduSyncRetryContinuation(this.$response, this.$onSuccess, continuation2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((BaiduSyncRetryContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        com.bumptech.glide.e_2.z(obj);
        // Only statuses 0, 1002 and 31004 trigger $onSuccess. Any other status is just logged, so
        // callers cannot count on the callback running. getStatus is read again for each
        // comparison and for each log line.
        if (this.$response.getStatus() == 0 || this.$response.getStatus() == 1002 || this.$response.getStatus() == 31004) {
            this.$onSuccess.invoke();
        }
        // The callback runs before the logging, so an exception thrown from it skips both log
        // lines.
        ArrayList loggerMessages = LoggerKt.loggerMessageList;
        LoggerKt.log(EffectUtils.buildMessageWithValue(this.$response.getStatus(), "PushRegistrationHandlersyncBaiduWithServer:  status code : "));
        Log.i("PushRegistrationHandler", "syncBaiduWithServer: status code : " + this.$response.getStatus());
        return Unit.INSTANCE;
    }
}
