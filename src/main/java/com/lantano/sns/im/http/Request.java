package com.lantano.sns.im.http;

import android.os.Handler;
import android.os.Looper;

import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 一次HTTP请求。A response outside 2xx counts as a failure: an IOException whose request
 * {@link #getCode()} holds the status (e.g. 304). Timeouts are in milliseconds.
 */
public class Request {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BaseBuilder builder;
    private long readTimeOut;
    private long writeTimeOut;
    private long connTimeOut;
    private volatile int code;

    public Request(BaseBuilder builder) {
        this.builder = builder;
    }

    public Request readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public Request writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    public Request connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    /**
     * HTTP状态码，尚无响应时为0
     */
    public int getCode() {
        return code;
    }

    private Call newCall() throws IOException {
        OkHttpClient client = YZHttpClient.getOkHttpClient();
        if (readTimeOut > 0 || writeTimeOut > 0 || connTimeOut > 0) {
            OkHttpClient.Builder clientBuilder = client.newBuilder();
            if (readTimeOut > 0) clientBuilder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) clientBuilder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            if (connTimeOut > 0) clientBuilder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            client = clientBuilder.build();
        }
        try {
            return client.newCall(builder.toOkHttpRequest());
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private Response check(okhttp3.Response response) throws IOException {
        code = response.code();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + code + " " + response.message());
        }
        return new Response(response);
    }

    /**
     * 在当前线程同步执行，返回成功的响应（调用方负责读取或关闭）
     */
    public Response execute() throws IOException {
        return check(newCall().execute());
    }

    /**
     * 异步执行，同 execute(callback, false)
     */
    public <T> void execute(Callback<T> callback) {
        execute(callback, false);
    }

    /**
     * @param sync true: the request runs on the calling thread and the callback is called there
     *             before this returns (the callers are worker threads that need the result, e.g.
     *             to write it to the database, before they go on); false: the request runs on
     *             OkHttp's threads and the callback is posted to the main thread, so it may touch
     *             views. parseNetworkResponse runs off the main thread in both cases.
     */
    public <T> void execute(final Callback<T> callback, boolean sync) {
        if (sync) {
            T result;
            try {
                result = parse(callback, execute());
            } catch (Exception e) {
                callback.onError(this, e);
                return;
            }
            callback.onSuccess(result);
            return;
        }
        try {
            newCall().enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postError(callback, e);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    try {
                        final T result = parse(callback, check(response));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result);
                            }
                        });
                    } catch (Exception e) {
                        postError(callback, e);
                    }
                }
            });
        } catch (IOException e) {
            postError(callback, e);
        }
    }

    private static <T> T parse(Callback<T> callback, Response response) throws IOException {
        try {
            return callback.parseNetworkResponse(response);
        } finally {
            response.close();
        }
    }

    private void postError(final Callback<?> callback, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(Request.this, e);
            }
        });
    }
}
