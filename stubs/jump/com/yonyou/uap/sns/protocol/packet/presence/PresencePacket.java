/* Stand-in for the IM protocol client library (stubs/jump): presence and subscription packet. */
package com.yonyou.uap.sns.protocol.packet.presence;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import org.jump.util.PacketCodec;

import java.util.Map;

public class PresencePacket extends JumpPacket {

    public enum Type { available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, collect, error }

    public enum Show { chat, away, dnd, xa }

    private Type type = Type.available;
    private String status;
    private long ts = System.currentTimeMillis();
    private Map<String, Object> attributes;

    /** An available presence. */
    public PresencePacket() {
    }

    public PresencePacket(String to, Type type) {
        setTo(to);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean available() {
        return type == Type.available;
    }

    /** A Show name (chat, away, dnd) or free text; may be null. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /** Integral numbers are kept as Long (see PacketCodec.normalize). */
    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = PacketCodec.normalize(attributes);
    }
}
