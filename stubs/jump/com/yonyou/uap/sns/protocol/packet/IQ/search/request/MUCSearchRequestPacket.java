/* Stand-in for the IM protocol client library (stubs/jump): search groups by key; reply MUCSearchResultPacket. */
package com.yonyou.uap.sns.protocol.packet.IQ.search.request;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCSearchRequestPacket extends JumpPacket {
    private String key;

    public MUCSearchRequestPacket() {
    }

    public MUCSearchRequestPacket(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
