/*
 * Coroutine body that reports the status of a server response from a Firebase token sync. invoke
 * makes a new instance through create, bound to the given continuation and holding the same
 * response, then runs invokeSuspend with Unit. invokeSuspend logs the status code both through the
 * in-app logger and to Logcat under the PushRegistrationHandler tag.
 */
package app.push;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import logging.LoggerKt;

import printer.weldevik.EffectUtils;

import kotlin.Unit;

import android.util.Log;

import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel;

import java.util.ArrayList;

public final class FirebaseSyncContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ServerResponseModel $response;

    public FirebaseSyncContinuation(ServerResponseModel serverResponseModel, Continuation continuation2) {
        super(2, continuation2);
        this.$response = serverResponseModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation2) {
        return new FirebaseSyncContinuation(this.$response, continuation2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope is only cast and never used, and the Unit passed to invokeSuspend carries no
        // data.
        return ((FirebaseSyncContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        com.bumptech.glide.e_2.z(obj);
        ArrayList loggerMessages = LoggerKt.loggerMessageList;
        // Unlike the Baidu variants, this message has no colon after the method name.
        LoggerKt.log(EffectUtils.buildMessageWithValue(this.$response.getStatus(), "PushRegistrationHandlersyncFirebaseTokenWithServer status code : "));
        Log.i("PushRegistrationHandler", "syncFirebaseTokenWithServer status code : " + this.$response.getStatus());
        return Unit.INSTANCE;
    }
}
