/*
 * An unchecked exception outside the YYIMException hierarchy, with no error number. It needs no
 * throws clause, and a catch of YYIMException will not catch it.
 */
package com.lantano.sns.im.exception;

/**
 * 非法app状态异常
 */
public class YYIMIllegalAppStateException extends RuntimeException {

    private static final long serialVersionUID = -7239799714708013459L;

    public YYIMIllegalAppStateException() {
        super();
    }

    public YYIMIllegalAppStateException(String message) {
        super(message);
    }

    public YYIMIllegalAppStateException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMIllegalAppStateException(Throwable cause) {
        super(cause);
    }
}
