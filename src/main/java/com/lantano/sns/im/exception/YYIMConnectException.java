/*
 * A YYIMException subtype that can be caught apart from its siblings. It only forwards message and
 * cause, so its errno stays 0, matching EXCEPTION_UNKNOWN.
 */
package com.lantano.sns.im.exception;

public class YYIMConnectException extends YYIMException {

    private static final long serialVersionUID = 6372609499423999456L;

    public YYIMConnectException() {
        super();
    }

    public YYIMConnectException(String message) {
        super(message);
    }

    public YYIMConnectException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMConnectException(Throwable cause) {
        super(cause);
    }

}
