/* Stand-in for the IM protocol client library (stubs/jump): followed public accounts (the full list as a reply;
 * pushed with added ones). */
package com.yonyou.uap.sns.protocol.packet.IQ.items.result;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class PubaccountItemsResultPacket extends JumpPacket {
    private List<PubaccountItem> items = new ArrayList<PubaccountItem>();

    public PubaccountItemsResultPacket() {
    }

    public List<PubaccountItem> getItems() {
        return items;
    }

    public void setItems(List<PubaccountItem> items) {
        this.items = items;
    }
}
