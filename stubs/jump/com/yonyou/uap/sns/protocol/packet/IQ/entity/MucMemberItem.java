/* Stand-in for the IM protocol client library (stubs/jump): a group member. */
package com.yonyou.uap.sns.protocol.packet.IQ.entity;

public class MucMemberItem {
    /** Ordered: owner < admin < member. */
    public enum Affiliation {
        owner(0), admin(1), member(2);

        private final int value;

        Affiliation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String jid;
    private String name;
    private String photo;
    private Affiliation affiliation;
    private long joinDate;
    private long assignAdminTime;

    public MucMemberItem() {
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

    public Affiliation getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(Affiliation affiliation) {
        this.affiliation = affiliation;
    }

    public long getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(long joinDate) {
        this.joinDate = joinDate;
    }

    public long getAssignAdminTime() {
        return assignAdminTime;
    }

    public void setAssignAdminTime(long assignAdminTime) {
        this.assignAdminTime = assignAdminTime;
    }
}
