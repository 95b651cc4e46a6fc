/* Stand-in for the IM protocol client library (stubs/jump): a user found by a search. */
package com.yonyou.uap.sns.protocol.packet.IQ.entity;

public class UserItem {
    private String jid;
    private String name;
    private String photo;
    private String email;
    private String mobile;

    public UserItem() {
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
