/*
 * A checked base exception for the IM layer that adds an integer error number to the usual message
 * and cause. Constructors taking an int store it; the others leave it at 0, which equals
 * EXCEPTION_UNKNOWN.
 */
package com.lantano.sns.im.exception;

public class YYIMException extends Exception implements YYIMErrorConsts {

    private static final long serialVersionUID = 6372609499423999456L;
    private int mIntErrno = 0;

    public YYIMException() {
        super();
    }

    public YYIMException(int errno, String message) {
        super(message);
        mIntErrno = errno;
    }

    public YYIMException(int errno, String message, Throwable cause) {
        super(message, cause);
        mIntErrno = errno;
    }

    public YYIMException(int errno, Throwable cause) {
        super(cause);
        mIntErrno = errno;
    }

    /**
     * Without an errno argument, getErrno() returns 0.
     */
    public YYIMException(String message) {
        super(message);
    }

    public YYIMException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMException(Throwable cause) {
        super(cause);
    }

    public int getErrno() {
        return mIntErrno;
    }
}
