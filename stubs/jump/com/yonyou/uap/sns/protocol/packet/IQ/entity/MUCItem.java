/* Stand-in for the IM protocol client library (stubs/jump): a group in a group list. */
package com.yonyou.uap.sns.protocol.packet.IQ.entity;

import com.yonyou.uap.sns.protocol.packet.muc.entity.AnnouncementEntity;

import java.util.ArrayList;
import java.util.List;

public class MUCItem {
    private String jid;
    private String name;
    private String photo;
    private int collected;
    private boolean superLarge;
    private int numberOfMembers;
    private String[] tag;
    private AnnouncementEntity announcement;
    private boolean safeModel;
    private long ts;
    private List<MucMemberItem> members = new ArrayList<MucMemberItem>();

    public MUCItem() {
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

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public boolean isSuperLarge() {
        return superLarge;
    }

    public void setSuperLarge(boolean superLarge) {
        this.superLarge = superLarge;
    }

    public int getNumberOfMembers() {
        return numberOfMembers;
    }

    public void setNumberOfMembers(int numberOfMembers) {
        this.numberOfMembers = numberOfMembers;
    }

    public String[] getTag() {
        return tag;
    }

    public void setTag(String[] tag) {
        this.tag = tag;
    }

    public AnnouncementEntity getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(AnnouncementEntity announcement) {
        this.announcement = announcement;
    }

    public boolean isSafeModel() {
        return safeModel;
    }

    public void setSafeModel(boolean safeModel) {
        this.safeModel = safeModel;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public List<MucMemberItem> getMembers() {
        return members;
    }

    public void setMembers(List<MucMemberItem> members) {
        this.members = members;
    }
}
