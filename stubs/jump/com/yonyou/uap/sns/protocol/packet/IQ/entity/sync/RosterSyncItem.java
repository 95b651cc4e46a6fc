/* Stand-in for the IM protocol client library (stubs/jump): a contact in an incremental roster sync. */
package com.yonyou.uap.sns.protocol.packet.IQ.entity.sync;

public class RosterSyncItem {
    private String jid;
    private String name;

    public RosterSyncItem() {
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
