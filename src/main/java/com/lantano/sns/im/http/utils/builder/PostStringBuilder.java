/*
 * Builds a POST whose body is one string, with params still in the query string; PutStringBuilder
 * reuses it for PUT.
 */
package com.lantano.sns.im.http.utils.builder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * POST，请求体为字符串（默认 text/plain; charset=utf-8）
 */
public class PostStringBuilder extends BaseBuilder {

    /**
     * Pass this to mediaType() to send JSON; the default is plain text.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");

    private String content = "";
    private MediaType mediaType = TEXT_MEDIA_TYPE;

    public PostStringBuilder() {
        this("POST");
    }

    /**
     * Package-private so that the PUT subclass can reuse the string body with a different method.
     */
    PostStringBuilder(String method) {
        super(method);
    }

    public PostStringBuilder content(String content) {
        // A null content becomes an empty body.
        this.content = content == null ? "" : content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    protected RequestBody body() {
        return RequestBody.create(mediaType, content);
    }
}
