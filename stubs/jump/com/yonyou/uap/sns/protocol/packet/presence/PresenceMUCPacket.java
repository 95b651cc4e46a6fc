/* Stand-in for the IM protocol client library (stubs/jump): join (or leave) a group; "to" is the room JID. */
package com.yonyou.uap.sns.protocol.packet.presence;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class PresenceMUCPacket extends JumpPacket {
    public static final String TYPE_AVAILABLE = "available";
    public static final String TYPE_UNAVAILABLE = "unavailable";

    private String user;
    private String type = TYPE_AVAILABLE;
    private String qrId;

    public PresenceMUCPacket() {
    }

    public PresenceMUCPacket(String roomJid, String user, String type) {
        setTo(roomJid);
        this.user = user;
        this.type = type;
    }

    /** The joining user's bare id. */
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** Set when joining through a group QR code. */
    public String getQrId() {
        return qrId;
    }

    public void setQrId(String qrId) {
        this.qrId = qrId;
    }
}
