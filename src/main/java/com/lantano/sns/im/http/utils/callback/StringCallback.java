/*
 * Reads a successful response body into one String.
 */
package com.lantano.sns.im.http.utils.callback;

import com.lantano.sns.im.http.Response;

import java.io.IOException;

/**
 * 响应体作为字符串（按响应声明的字符集，默认UTF-8）
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws IOException {
        // Loads the whole body into memory; Request closes the response afterwards.
        return response.body().string();
    }
}
