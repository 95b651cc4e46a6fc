/* Stand-in for the IM protocol client library (stubs/jump): one-way roster change, request or push. */
package com.yonyou.uap.sns.protocol.packet.IQ.favoritedroster;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class FavoritedRosterPacket extends JumpPacket {
    private FavoritedRosterItem favoritedRosterItem;

    public FavoritedRosterPacket() {
    }

    public FavoritedRosterItem getFavoritedRosterItem() {
        return favoritedRosterItem;
    }

    public void setFavoritedRosterItem(FavoritedRosterItem favoritedRosterItem) {
        this.favoritedRosterItem = favoritedRosterItem;
    }
}
