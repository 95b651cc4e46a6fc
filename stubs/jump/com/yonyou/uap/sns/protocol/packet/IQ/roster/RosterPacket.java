/* Stand-in for the IM protocol client library (stubs/jump): two-way roster change, request or push. */
package com.yonyou.uap.sns.protocol.packet.IQ.roster;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class RosterPacket extends JumpPacket {
    private RosterItem item;

    public RosterPacket() {
    }

    public RosterItem getItem() {
        return item;
    }

    public void setItem(RosterItem item) {
        this.item = item;
    }
}
