/* Stand-in for the IM protocol client library (stubs/jump): users found. */
package com.yonyou.uap.sns.protocol.packet.IQ.search.result;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class UserSearchResultPacket extends JumpPacket {
    private List<UserItem> items = new ArrayList<UserItem>();

    public UserSearchResultPacket() {
    }

    public List<UserItem> getItems() {
        return items;
    }

    public void setItems(List<UserItem> items) {
        this.items = items;
    }
}
