/* Stand-in for the IM protocol client library (stubs/jump): the members of a group (to = room); reply
 * MUCMemberItemsResultPacket. */
package com.yonyou.uap.sns.protocol.packet.IQ.items.request;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCMemberItemsRequestPacket extends JumpPacket {
    public MUCMemberItemsRequestPacket() {
    }

    public MUCMemberItemsRequestPacket(String roomJid) {
        setTo(roomJid);
    }
}
