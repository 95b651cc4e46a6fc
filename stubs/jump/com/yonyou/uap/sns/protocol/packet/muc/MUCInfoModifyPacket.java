/* Stand-in for the IM protocol client library (stubs/jump): rename a group (to = room, from = operator). */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCInfoModifyPacket extends JumpPacket {
    private String naturalLanguageName;

    public MUCInfoModifyPacket() {
    }

    public MUCInfoModifyPacket(String roomJid) {
        setTo(roomJid);
    }

    public String getNaturalLanguageName() {
        return naturalLanguageName;
    }

    public void setNaturalLanguageName(String naturalLanguageName) {
        this.naturalLanguageName = naturalLanguageName;
    }
}
