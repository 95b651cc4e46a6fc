/*
 * A YYIMException subtype that adds nothing but its own type for catching. Its constructors never
 * pass an errno, so getErrno() yields 0 (EXCEPTION_UNKNOWN).
 */
package com.lantano.sns.im.exception;

public class YYIMMessageException extends YYIMException {

    private static final long serialVersionUID = 6994237595877647894L;

    public YYIMMessageException() {
        super();
    }

    public YYIMMessageException(String message) {
        super(message);
    }

    public YYIMMessageException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMMessageException(Throwable cause) {
        super(cause);
    }

}
