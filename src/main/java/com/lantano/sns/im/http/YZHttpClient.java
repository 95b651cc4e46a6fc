/*
 * Static entry points, one per HTTP method, each returning a fresh builder whose build() yields a
 * Request; they share one lazily created OkHttpClient.
 */
package com.lantano.sns.im.http;

import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.builder.DeleteBuilder;
import com.lantano.sns.im.http.utils.builder.PostFormBuilder;
import com.lantano.sns.im.http.utils.builder.PostStringBuilder;
import com.lantano.sns.im.http.utils.builder.PutStringBuilder;

import okhttp3.OkHttpClient;

/**
 * HTTP客户端入口（OkHttp），如 YZHttpClient.get().url(url).addParams(k, v).build().execute(callback)。
 * All requests share one OkHttpClient (10 s timeouts unless a Request sets its own).
 */
public class YZHttpClient {

    private static OkHttpClient okHttpClient;

    /**
     * Synchronized so that concurrent first calls create a single client; a Request with its own
     * timeouts derives a client from this one through newBuilder.
     */
    static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public static BaseBuilder get() {
        return new BaseBuilder("GET");
    }

    /**
     * 表单/文件上传POST，见 {@link PostFormBuilder}
     */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * PUT，请求体为空
     */
    public static BaseBuilder put() {
        // Sends an empty body, because OkHttp requires a body for PUT.
        return new BaseBuilder("PUT");
    }

    public static PutStringBuilder putString() {
        return new PutStringBuilder();
    }

    public static DeleteBuilder delete() {
        return new DeleteBuilder();
    }
}
