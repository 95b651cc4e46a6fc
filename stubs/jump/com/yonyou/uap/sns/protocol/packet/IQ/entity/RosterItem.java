/* Stand-in for the IM protocol client library (stubs/jump): a contact of the two-way roster. */
package com.yonyou.uap.sns.protocol.packet.IQ.entity;

import java.util.ArrayList;
import java.util.List;

public class RosterItem {
    public enum Subscription { none, to, from, both, remove }

    private String jid;
    private String name;
    private String photo;
    private String subscription;
    private int ask;
    private int recv;
    private List<String> groups = new ArrayList<String>();

    public RosterItem() {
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

    /** A Subscription name. */
    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    /** 1: this user asked the contact. */
    public int getAsk() {
        return ask;
    }

    public void setAsk(int ask) {
        this.ask = ask;
    }

    /** 1: the contact asked this user. */
    public int getRecv() {
        return recv;
    }

    public void setRecv(int recv) {
        this.recv = recv;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
