/* Stand-in for the IM protocol client library (stubs/jump): connection life-cycle callbacks. */
package org.jump;

public interface ConnectionListener {
    void connected(JUMPConnection connection);

    void authenticated(JUMPConnection connection);

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectionSuccessful();

    void reconnectingIn(int seconds);

    void reconnectionFailed(Exception e);
}
