package com.lantano.sns.im.http.utils.builder;

import com.lantano.sns.im.http.Request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * 请求构建。Params always go into the URL's query string (URL-encoded, after any query the url
 * already has), for every method; the body is left to the subclasses. Null header or param values
 * are skipped.
 */
public class BaseBuilder {

    private final String method;
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public BaseBuilder(String method) {
        this.method = method;
    }

    public BaseBuilder url(String url) {
        this.url = url;
        return this;
    }

    public BaseBuilder addHeader(String key, String value) {
        if (value != null) {
            headers.put(key, value);
        }
        return this;
    }

    public BaseBuilder addParams(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public BaseBuilder params(Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            addParams(param.getKey(), param.getValue());
        }
        return this;
    }

    public Request build() {
        return new Request(this);
    }

    /**
     * Body of the request: none for GET, empty for the other methods.
     */
    protected RequestBody body() {
        return "GET".equals(method) ? null : RequestBody.create(null, new byte[0]);
    }

    /**
     * @throws IllegalArgumentException when the url is missing or not an http(s) URL
     */
    public okhttp3.Request toOkHttpRequest() {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("unexpected url: " + url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(urlBuilder.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder.method(method, body()).build();
    }
}
