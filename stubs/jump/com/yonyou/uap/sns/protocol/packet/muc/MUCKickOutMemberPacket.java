/* Stand-in for the IM protocol client library (stubs/jump): remove a member from a group (to = room). */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCKickOutMemberPacket extends JumpPacket {
    private String member;

    public MUCKickOutMemberPacket() {
    }

    public MUCKickOutMemberPacket(String roomJid, String member) {
        setTo(roomJid);
        this.member = member;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }
}
