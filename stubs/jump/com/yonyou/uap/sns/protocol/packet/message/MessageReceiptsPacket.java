/* Stand-in for the IM protocol client library (stubs/jump): message receipt. The id is the message's id.
 * Reply to a sent message (state null or STATE_DELIVERED, with the sessionVersion the server gave it), delivery
 * ack from a receiver (state null), or read receipt (STATE_READED). */
package com.yonyou.uap.sns.protocol.packet.message;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MessageReceiptsPacket extends JumpPacket {
    public static final String STATE_READED = "readed";
    public static final String STATE_DELIVERED = "delivered";

    private String state;
    private long sessionVersion;

    public MessageReceiptsPacket() {
    }

    public MessageReceiptsPacket(String id, String from, String to, String state) {
        this(id, from, to, state, 0);
    }

    public MessageReceiptsPacket(String id, String from, String to, String state, long sessionVersion) {
        if (id != null) {
            setId(id);
        }
        setFrom(from);
        setTo(to);
        this.state = state;
        this.sessionVersion = sessionVersion;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getSessionVersion() {
        return sessionVersion;
    }

    public void setSessionVersion(long sessionVersion) {
        this.sessionVersion = sessionVersion;
    }
}
