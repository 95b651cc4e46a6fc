/* Stand-in for the IM protocol client library (stubs/jump): all groups of the user. */
package com.yonyou.uap.sns.protocol.packet.IQ.items.result;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class MUCItemsResultPacket extends JumpPacket {
    private List<MUCItem> items = new ArrayList<MUCItem>();

    public MUCItemsResultPacket() {
    }

    public List<MUCItem> getItems() {
        return items;
    }

    public void setItems(List<MUCItem> items) {
        this.items = items;
    }
}
