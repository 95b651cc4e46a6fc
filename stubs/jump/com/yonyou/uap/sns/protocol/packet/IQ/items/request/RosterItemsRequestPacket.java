/* Stand-in for the IM protocol client library (stubs/jump): the roster; reply RosterItemsResultPacket. */
package com.yonyou.uap.sns.protocol.packet.IQ.items.request;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class RosterItemsRequestPacket extends JumpPacket {
    public RosterItemsRequestPacket() {
    }
}
