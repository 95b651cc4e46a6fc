/* Stand-in for the IM protocol client library (stubs/jump): contacts added / removed on this device (no reply). */
package com.yonyou.uap.sns.protocol.packet.IQ.sync;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class RosterIncrementalSyncPacket extends JumpPacket {
    private List<RosterSyncItem> items = new ArrayList<RosterSyncItem>();
    private List<String> removes = new ArrayList<String>();

    public RosterIncrementalSyncPacket() {
    }

    public void addItem(RosterSyncItem item) {
        items.add(item);
    }

    public void addRemove(String jid) {
        removes.add(jid);
    }

    public List<RosterSyncItem> getItems() {
        return items;
    }

    public void setItems(List<RosterSyncItem> items) {
        this.items = items;
    }

    public List<String> getRemoves() {
        return removes;
    }

    public void setRemoves(List<String> removes) {
        this.removes = removes;
    }
}
