/* Stand-in for the IM protocol client library (stubs/jump): pushed group notice; from = roomJid + "/" + operator
 * (revoke, setSafeModel, assignAdmin, cancelAdmin, statRead). */
package com.yonyou.uap.sns.protocol.packet.support;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import org.jump.util.PacketCodec;

import java.util.Map;

public class MucOnlineDeliverPacket extends JumpPacket {
    private String category;
    private Map<String, Object> attributes;

    public MucOnlineDeliverPacket() {
    }

    public MucOnlineDeliverPacket(String category, Map<String, Object> attributes) {
        this.category = category;
        setAttributes(attributes);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** A HashMap; integral numbers are Long, arrays ArrayList (see PacketCodec.normalize). */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = PacketCodec.normalize(attributes);
    }
}
