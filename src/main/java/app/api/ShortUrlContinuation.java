package app.api;

import app.imageeditor.ui.TextInputResultHandler;
import M4.d_2;
import O4.h_2;
import V4.p_2;

import com.elsadex.instaxsquarelink.api.responsemodel.GenerateShortURLResponseModel;
import com.elsadex.instaxsquarelink.api.responsemodel.ResponseData;

public final class ShortUrlContinuation extends h_2 implements p_2 {
    public final TextInputResultHandler service;
    public final GenerateShortURLResponseModel response;

    /**
     * Holds the handler and the response; create copies the same references into each new
     * instance.
     */
    public ShortUrlContinuation(TextInputResultHandler service, GenerateShortURLResponseModel response, d_2 completion) {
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

        // The deep link is null whenever the response carries no data.
        if (data != null) {
            deepLink = data.getDeeplink();
        } else {
            deepLink = null;
        }

        // The status code is boxed to Integer before it is handed over together with the message.
        service.invoke(code, deepLink, model.getResponseMessage());
        return J4.i.a;
    }

    @Override
    public final d_2 create(Object value, d_2 completion) {
        return new ShortUrlContinuation(service, response, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invoke runs a fresh instance from create rather than this one.
        return ((ShortUrlContinuation) this.create((f5.v_2) scope, (d_2) completion)).invokeSuspend(J4.i.a);
    }
}
