/*
 * A distinct YYIMException subtype that callers can catch on its own. None of its constructors
 * sets an errno, so getErrno() returns 0, which is EXCEPTION_UNKNOWN.
 */
package com.lantano.sns.im.exception;

public class YYIMAuthenException extends YYIMException {

    private static final long serialVersionUID = 6372609499423999456L;

    public YYIMAuthenException() {
        super();
    }

    public YYIMAuthenException(String message) {
        super(message);
    }

    public YYIMAuthenException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMAuthenException(Throwable cause) {
        super(cause);
    }

}
