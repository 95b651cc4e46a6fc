/* Stand-in for the IM protocol client library (stubs/jump): library-wide settings. */
package org.jump;

public final class JUMPConfiguration {
    private static volatile int defaultPacketReplyTimeout = 5000;

    private JUMPConfiguration() {
    }

    /** Milliseconds nextResultOrThrow() waits for a reply (also used for login, connect and pings). */
    public static void setDefaultPacketReplyTimeout(int timeout) {
        if (timeout > 0) {
            defaultPacketReplyTimeout = timeout;
        }
    }

    public static int getDefaultPacketReplyTimeout() {
        return defaultPacketReplyTimeout;
    }
}
