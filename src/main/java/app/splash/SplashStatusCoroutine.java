/*
 * Coroutine body with two parameters that reacts to a URL response while the splash screen starts
 * up. When the response status code is 0, it stores the response data as text in a static field of
 * the application class. In both cases it then invokes the step callback exactly once and
 * completes with Unit.
 */
package app.splash;

import runtime.Unit;

import kotlin.jvm.functions.Function2;

import app.coroutines.ArityContinuation;

import coroutine.context.Continuation2;

import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication;
import com.elsadex.instaxsquarelink.api.responsemodel.GetURLResponseModel;
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity;

public final class SplashStatusCoroutine extends ArityContinuation implements Function2 {
    public final GetURLResponseModel model;
    public final SplashActivity activity;
    public final SplashStepAction callback;

    /**
     * The arity 2 passed to the base class matches the two parameters of invoke, the second being
     * the continuation.
     */
    public SplashStatusCoroutine(GetURLResponseModel model, SplashActivity activity, SplashStepAction callback, Continuation2 Continuation) {
        super(2, Continuation);
        this.model = model;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Continuation2 create( Object obj,  Continuation2 Continuation) {
        SplashStepAction callback = this.callback;
        return new SplashStatusCoroutine(this.model, this.activity, callback, Continuation);
    }

    @Override
    public final Object invoke( Object obj,  Object obj2) {
        obj = create(obj, (Continuation2) obj2);
        Unit type = Unit.INSTANCE;
        ((SplashStatusCoroutine) obj).invokeSuspend(type);
        return type;
    }

    @Override
    public final Object invokeSuspend( Object obj) {
        int _await;
        com.bumptech.glide.e_2.z(obj);
        GetURLResponseModel getURLResponseModel=this.model;
        _await = getURLResponseModel.getStatusCode();
        // The flag becomes 1 only for status code 0. For example, code 200 gives 0, so nothing is
        // cached and only the callback runs.
        if(_await==0){
            _await=1;
        }else{
            _await=0;
        }
        SplashStepAction callback = this.callback;
        if (_await!=0) {
            String name = getURLResponseModel.getResponseData();
            boolean isFFC = SplashActivity.firstRun;
            this.activity.getClass();
            // String.valueOf turns null response data into the text "null" instead of leaving the
            // field null.
            WeldevikSquareLinkApplication.cachedName = String.valueOf(name);
            callback.invoke();
        } else {
            callback.invoke();
        }
        return Unit.INSTANCE;
    }
}
