/* Stand-in for the IM protocol client library (stubs/jump): search users by key; reply UserSearchResultPacket. */
package com.yonyou.uap.sns.protocol.packet.IQ.search.request;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class UserSearchRequestPacket extends JumpPacket {
    private String key;

    public UserSearchRequestPacket() {
    }

    public UserSearchRequestPacket(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
