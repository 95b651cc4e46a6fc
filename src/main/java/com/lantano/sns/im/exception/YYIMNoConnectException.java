/*
 * A YYIMException subtype that, unlike its sibling subtypes, also has constructors taking an
 * errno. These pass the code to the base class so getErrno() can report any YYIMErrorConsts value;
 * the other constructors leave it 0.
 */
package com.lantano.sns.im.exception;

public class YYIMNoConnectException extends YYIMException {

    private static final long serialVersionUID = 6372609499423999456L;

    public YYIMNoConnectException() {
        super();
    }

    public YYIMNoConnectException(String message) {
        super(message);
    }

    public YYIMNoConnectException(int errno, String message) {
        super(errno, message);
    }

    public YYIMNoConnectException(String message, Throwable cause) {
        super(message, cause);
    }

    public YYIMNoConnectException(int errno, String message, Throwable cause) {
        super(errno, message, cause);
    }

    public YYIMNoConnectException(Throwable cause) {
        super(cause);
    }

    public YYIMNoConnectException(int errno, Throwable cause) {
        super(errno, cause);
    }

}
