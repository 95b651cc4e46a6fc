/*
 * Builds a PUT whose body is one string, as PostStringBuilder does.
 */
package com.lantano.sns.im.http.utils.builder;

/**
 * PUT，请求体为字符串，同 {@link PostStringBuilder}
 */
public class PutStringBuilder extends PostStringBuilder {

    public PutStringBuilder() {
        super("PUT");
    }
}
