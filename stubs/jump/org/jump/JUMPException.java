/* Stand-in for the IM protocol client library (stubs/jump): the library's checked exception, with an error code.
 */
package org.jump;

public class JUMPException extends Exception {
    private final int code;

    public JUMPException(String message) {
        this(0, message);
    }

    public JUMPException(int code, String message) {
        super(message);
        this.code = code;
    }

    public JUMPException(String message, Throwable cause) {
        super(message, cause);
        this.code = 0;
    }

    /** 0 when the error has no code; 409 conflict, 4010 kicked out, 4011 password changed on close. */
    public int getCode() {
        return code;
    }

    /** The connection is not open (or was closed while waiting). */
    public static class NotConnectedException extends JUMPException {
        public NotConnectedException() {
            super("not connected");
        }

        public NotConnectedException(String message) {
            super(message);
        }
    }

    /** No reply came within the timeout. */
    public static class NoResponseException extends JUMPException {
        public NoResponseException(String message) {
            super(message);
        }
    }

    /** login() on a connection that is already authenticated. */
    public static class AlreadyLoggedInException extends JUMPException {
        public AlreadyLoggedInException() {
            super("already logged in");
        }
    }

    /** The server answered a request with an error; the message carries the server's text. */
    public static class JUMPErrorException extends JUMPException {
        public JUMPErrorException(int code, String message) {
            super(code, message);
        }
    }
}
