/* Stand-in for the IM protocol client library (stubs/jump): the followed public accounts; reply
 * PubaccountItemsResultPacket (same id). */
package com.yonyou.uap.sns.protocol.packet.IQ.items.request;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class PubaccountItemsRequestPacket extends JumpPacket {
    public PubaccountItemsRequestPacket() {
    }
}
