/* Stand-in for the IM protocol client library (stubs/jump): a group in an incremental group sync. */
package com.yonyou.uap.sns.protocol.packet.IQ.entity.sync;

public class MUCSyncItem {
    private String id;
    private String name;

    public MUCSyncItem() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
