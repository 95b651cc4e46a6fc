/* Stand-in for the IM protocol client library (stubs/jump): the roster (two-way items and one-way
 * favoritedItems). */
package com.yonyou.uap.sns.protocol.packet.IQ.items.result;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class RosterItemsResultPacket extends JumpPacket {
    private List<RosterItem> items = new ArrayList<RosterItem>();
    private List<FavoritedRosterItem> favoritedItems = new ArrayList<FavoritedRosterItem>();

    public RosterItemsResultPacket() {
    }

    public List<RosterItem> getItems() {
        return items;
    }

    public void setItems(List<RosterItem> items) {
        this.items = items;
    }

    public List<FavoritedRosterItem> getFavoritedItems() {
        return favoritedItems;
    }

    public void setFavoritedItems(List<FavoritedRosterItem> favoritedItems) {
        this.favoritedItems = favoritedItems;
    }
}
