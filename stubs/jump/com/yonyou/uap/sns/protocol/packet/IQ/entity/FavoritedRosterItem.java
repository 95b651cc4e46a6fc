/* Stand-in for the IM protocol client library (stubs/jump): a contact of the one-way roster. */
package com.yonyou.uap.sns.protocol.packet.IQ.entity;

public class FavoritedRosterItem {
    public enum Subscription { favorite, none, remove }

    private String jid;
    private String name;
    private String photo;
    private Subscription subscription;

    public FavoritedRosterItem() {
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

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
