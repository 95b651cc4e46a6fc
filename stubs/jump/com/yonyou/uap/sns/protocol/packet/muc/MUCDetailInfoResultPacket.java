/* Stand-in for the IM protocol client library (stubs/jump): full group info, as a reply and pushed on changes;
 * from = room JID, type = what happened. */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.muc.entity.AnnouncementEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MUCDetailInfoResultPacket extends JumpPacket {
    public enum Type { create, invite, exit, modify, join, kickmember, announcement, info }

    private Type type;
    private List<MucMemberItem> members = new ArrayList<MucMemberItem>();
    private List<String> operhand = new ArrayList<String>();
    private String operator;
    private String cipher;
    private String qrCodeCreator;
    private Date creationdate;
    private long sessionVersion;
    private String naturalLanguageName;
    private boolean superLarge;
    private int numberOfMembers;
    private String[] tag;
    private AnnouncementEntity announcement;
    private boolean safeModel;
    private long ts;
    private String photo;

    public MUCDetailInfoResultPacket() {
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public List<MucMemberItem> getMembers() {
        return members;
    }

    public void setMembers(List<MucMemberItem> members) {
        this.members = members;
    }

    /** The ids the operation was applied to (invited, removed, ...). */
    public List<String> getOperhand() {
        return operhand;
    }

    public void setOperhand(List<String> operhand) {
        this.operhand = operhand;
    }

    /** Who did it. */
    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getQrCodeCreator() {
        return qrCodeCreator;
    }

    public void setQrCodeCreator(String qrCodeCreator) {
        this.qrCodeCreator = qrCodeCreator;
    }

    public Date getCreationdate() {
        return creationdate;
    }

    public void setCreationdate(Date creationdate) {
        this.creationdate = creationdate;
    }

    public long getSessionVersion() {
        return sessionVersion;
    }

    public void setSessionVersion(long sessionVersion) {
        this.sessionVersion = sessionVersion;
    }

    public String getNaturalLanguageName() {
        return naturalLanguageName;
    }

    public void setNaturalLanguageName(String naturalLanguageName) {
        this.naturalLanguageName = naturalLanguageName;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
