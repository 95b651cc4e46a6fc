/* Stand-in for the IM protocol client library (stubs/jump): groups found. */
package com.yonyou.uap.sns.protocol.packet.IQ.search.result;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class MUCSearchResultPacket extends JumpPacket {
    private List<MUCItem> items = new ArrayList<MUCItem>();

    public MUCSearchResultPacket() {
    }

    public List<MUCItem> getItems() {
        return items;
    }

    public void setItems(List<MUCItem> items) {
        this.items = items;
    }
}
