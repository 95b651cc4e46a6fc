package com.lantano.sns.im.http.utils.callback;

import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.Response;

import java.io.IOException;

/**
 * 请求回调。parseNetworkResponse turns a successful response into the result; where onError and
 * onSuccess run is told by Request.execute(callback, sync).
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response) throws IOException;

    /**
     * @param request the failed request; null when the caller reports a failure itself
     */
    public abstract void onError(Request request, Throwable e);

    public abstract void onSuccess(T response);
}
