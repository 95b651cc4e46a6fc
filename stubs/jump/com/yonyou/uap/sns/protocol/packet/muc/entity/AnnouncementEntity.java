/* Stand-in for the IM protocol client library (stubs/jump): a group announcement. */
package com.yonyou.uap.sns.protocol.packet.muc.entity;

public class AnnouncementEntity {
    private String content;
    private long ts;
    private String creator;

    public AnnouncementEntity() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }
}
