/* Stand-in for the IM protocol client library (stubs/jump): groups added to / removed from the user's list on
 * this device (no reply). */
package com.yonyou.uap.sns.protocol.packet.IQ.sync;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class MUCIncrementalSyncPacket extends JumpPacket {
    private List<MUCSyncItem> items = new ArrayList<MUCSyncItem>();
    private List<String> removes = new ArrayList<String>();

    public MUCIncrementalSyncPacket() {
    }

    public void addItem(MUCSyncItem item) {
        items.add(item);
    }

    public void addRemove(String id) {
        removes.add(id);
    }

    public List<MUCSyncItem> getItems() {
        return items;
    }

    public void setItems(List<MUCSyncItem> items) {
        this.items = items;
    }

    public List<String> getRemoves() {
        return removes;
    }

    public void setRemoves(List<String> removes) {
        this.removes = removes;
    }
}
