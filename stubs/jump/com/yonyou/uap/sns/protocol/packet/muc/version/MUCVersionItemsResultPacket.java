/* Stand-in for the IM protocol client library (stubs/jump): groups changed since the requested ts. */
package com.yonyou.uap.sns.protocol.packet.muc.version;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class MUCVersionItemsResultPacket extends JumpPacket {
    private List<MUCItem> roomItems = new ArrayList<MUCItem>();
    private List<String> roomNames = new ArrayList<String>();
    private long ts;

    public MUCVersionItemsResultPacket() {
    }

    public List<MUCItem> getRoomItems() {
        return roomItems;
    }

    public void setRoomItems(List<MUCItem> roomItems) {
        this.roomItems = roomItems;
    }

    /** Non-null: the JIDs of all the user's groups; local groups not named here are gone. */
    public List<String> getRoomNames() {
        return roomNames;
    }

    public void setRoomNames(List<String> roomNames) {
        this.roomNames = roomNames;
    }

    /** The newest version, for the next request. */
    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
