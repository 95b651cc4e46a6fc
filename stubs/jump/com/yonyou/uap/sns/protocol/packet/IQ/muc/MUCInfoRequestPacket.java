/* Stand-in for the IM protocol client library (stubs/jump): basic info of a group (to = room); reply
 * MUCInfoResultPacket. */
package com.yonyou.uap.sns.protocol.packet.IQ.muc;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCInfoRequestPacket extends JumpPacket {
    public MUCInfoRequestPacket() {
    }

    public MUCInfoRequestPacket(String roomJid) {
        setTo(roomJid);
    }
}
