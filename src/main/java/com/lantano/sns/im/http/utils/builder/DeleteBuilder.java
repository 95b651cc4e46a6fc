/*
 * Builds DELETE requests, with params in the query string and no body.
 */
package com.lantano.sns.im.http.utils.builder;

import okhttp3.RequestBody;

/**
 * DELETE，不带请求体
 */
public class DeleteBuilder extends BaseBuilder {

    public DeleteBuilder() {
        super("DELETE");
    }

    /**
     * Overrides the empty body BaseBuilder gives to methods other than GET.
     */
    @Override
    protected RequestBody body() {
        return null;
    }
}
