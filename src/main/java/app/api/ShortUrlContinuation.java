/*
 * Coroutine step that reads a short-URL generation response and passes its status code, deep link
 * and message to a callback service. invoke builds a fresh instance through create and runs
 * invokeSuspend once; that body has no suspension point, so it finishes in one call and returns
 * Unit.
 */
package app.api;

import app.imageeditor.ui.TextInputResultHandler;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import com.elsadex.instaxsquarelink.api.responsemodel.GenerateShortURLResponseModel;
import com.elsadex.instaxsquarelink.api.responsemodel.ResponseData;

public final class ShortUrlContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TextInputResultHandler service;
    public final GenerateShortURLResponseModel response;

    public ShortUrlContinuation(TextInputResultHandler service, GenerateShortURLResponseModel response, Continuation completion) {
        // Arity 2 matches the scope and continuation that invoke takes.
        super(2, completion);
        this.service = service;
        this.response = response;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        com.bumptech.glide.e_2.z(arg);

        GenerateShortURLResponseModel model = response;
        String deepLink;
        int statusCode = model.getStatusCode();
        Integer code = statusCode;
        ResponseData data = model.getResponseData();

        // A response without a data block gives the callback a null deep link instead of failing.
        if (data != null) {
            deepLink = data.getDeeplink();
        } else {
            deepLink = null;
        }

        service.invoke(code, deepLink, model.getResponseMessage());
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each run gets a new instance with the same service and response but the new completion.
        return new ShortUrlContinuation(service, response, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ShortUrlContinuation) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
