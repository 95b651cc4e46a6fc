/* Stand-in for the IM protocol client library (stubs/jump): search public accounts by key; reply
 * PubaccountSearchResultPacket. */
package com.yonyou.uap.sns.protocol.packet.IQ.search.request;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class PubaccountSearchRequestPacket extends JumpPacket {
    private String key;

    public PubaccountSearchRequestPacket() {
    }

    public PubaccountSearchRequestPacket(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
