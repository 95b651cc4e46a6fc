/*
 * Wraps an OkHttp response that Request has already checked as 2xx; its body can be read once, and
 * close releases the connection.
 */
package com.lantano.sns.im.http;

import java.io.Closeable;

import okhttp3.ResponseBody;

/**
 * 成功（2xx）的HTTP响应
 */
public class Response implements Closeable {

    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    public ResponseBody body() {
        return response.body();
    }

    @Override
    public void close() {
        response.close();
    }
}
