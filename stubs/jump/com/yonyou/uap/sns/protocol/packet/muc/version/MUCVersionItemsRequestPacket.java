/* Stand-in for the IM protocol client library (stubs/jump): the user's groups changed since ts; reply
 * MUCVersionItemsResultPacket. */
package com.yonyou.uap.sns.protocol.packet.muc.version;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCVersionItemsRequestPacket extends JumpPacket {
    private long ts;

    public MUCVersionItemsRequestPacket() {
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
