/* Stand-in for the IM protocol client library (stubs/jump): public accounts found. */
package com.yonyou.uap.sns.protocol.packet.IQ.search.result;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class PubaccountSearchResultPacket extends JumpPacket {
    private List<PubaccountItem> items = new ArrayList<PubaccountItem>();

    public PubaccountSearchResultPacket() {
    }

    public List<PubaccountItem> getItems() {
        return items;
    }

    public void setItems(List<PubaccountItem> items) {
        this.items = items;
    }
}
