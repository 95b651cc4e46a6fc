/* Stand-in for the IM protocol client library (stubs/jump): a public account. */
package com.yonyou.uap.sns.protocol.packet.IQ.entity;

public class PubaccountItem {
    private String jid;
    private String name;
    private String photo;
    private int type;
    private String businessId;

    public PubaccountItem() {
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }
}
