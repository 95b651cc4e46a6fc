/*
 * A YYIMException subtype used only to be caught as its own type. It forwards message and cause
 * without an errno, so getErrno() returns 0, equal to EXCEPTION_UNKNOWN.
 */
package com.lantano.sns.im.exception;

public class YYIMTokenException extends YYIMException {

    private static final long serialVersionUID = 6372609499423999456L;

    public YYIMTokenException() {
        super();
    }

    public YYIMTokenException(String message) {
        super(message);
    }

    public YYIMTokenException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMTokenException(Throwable cause) {
        super(cause);
    }

}
