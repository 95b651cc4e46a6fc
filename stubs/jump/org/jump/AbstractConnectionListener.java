/* Stand-in for the IM protocol client library (stubs/jump): a ConnectionListener with empty bodies. */
package org.jump;

public class AbstractConnectionListener implements ConnectionListener {
    public AbstractConnectionListener() {
    }

    @Override
    public void connected(JUMPConnection connection) {
    }

    @Override
    public void authenticated(JUMPConnection connection) {
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }
}
