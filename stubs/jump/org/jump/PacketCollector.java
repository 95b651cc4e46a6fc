/* Stand-in for the IM protocol client library (stubs/jump): waits for the reply to one sent packet.
 * A reply is any incoming packet with the same id as the request. */
package org.jump;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PacketCollector {
    /** Queued instead of a packet when the connection closes. */
    static final Object CLOSED = new Object();

    private final JUMPConnection connection;
    private final String packetId;
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    PacketCollector(JUMPConnection connection, String packetId) {
        this.connection = connection;
        this.packetId = packetId;
    }

    boolean accept(JumpPacket packet) {
        return packetId != null && packetId.equals(packet.getId());
    }

    void offer(Object result) {
        results.offer(result);
    }

    /** Waits JUMPConfiguration.getDefaultPacketReplyTimeout() ms. */
    public <P extends JumpPacket> P nextResultOrThrow() throws JUMPException.NoResponseException,
            JUMPException.NotConnectedException, JUMPException.JUMPErrorException {
        return nextResultOrThrow(JUMPConfiguration.getDefaultPacketReplyTimeout());
    }

    @SuppressWarnings("unchecked")
    public <P extends JumpPacket> P nextResultOrThrow(long timeout) throws JUMPException.NoResponseException,
            JUMPException.NotConnectedException, JUMPException.JUMPErrorException {
        Object result;
        try {
            result = results.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new JUMPException.NoResponseException("interrupted while waiting for reply to " + packetId);
        } finally {
            cancel();
        }
        if (result == null) {
            throw new JUMPException.NoResponseException("no response to " + packetId + " within " + timeout + " ms");
        }
        if (result == CLOSED) {
            throw new JUMPException.NotConnectedException("connection closed while waiting for reply to " + packetId);
        }
        JumpPacket packet = (JumpPacket) result;
        if (packet.getError() != null || packet.getErrorCode() != 0) {
            int code = packet.getErrorCode();
            String text = packet.getError() == null ? "error" : packet.getError();
            if (code != 0 && !text.contains(String.valueOf(code))) {
                text = code + " " + text;
            }
            throw new JUMPException.JUMPErrorException(code, text);
        }
        return (P) packet;
    }

    /** Stops collecting; called by nextResultOrThrow itself. */
    public void cancel() {
        connection.removeCollector(this);
    }
}
