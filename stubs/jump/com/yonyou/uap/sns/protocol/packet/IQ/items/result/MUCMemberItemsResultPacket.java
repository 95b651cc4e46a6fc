/* Stand-in for the IM protocol client library (stubs/jump): the members of a group. */
package com.yonyou.uap.sns.protocol.packet.IQ.items.result;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class MUCMemberItemsResultPacket extends JumpPacket {
    private List<MucMemberItem> items = new ArrayList<MucMemberItem>();

    public MUCMemberItemsResultPacket() {
    }

    public List<MucMemberItem> getItems() {
        return items;
    }

    public void setItems(List<MucMemberItem> items) {
        this.items = items;
    }
}
