/* Stand-in for the IM protocol client library (stubs/jump): all groups of the user; reply MUCItemsResultPacket. */
package com.yonyou.uap.sns.protocol.packet.IQ.items.request;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCItemsRequestPacket extends JumpPacket {
    public MUCItemsRequestPacket() {
    }
}
