/* Stand-in for the IM protocol client library (stubs/jump): group chat message; "to" is the room JID, an
 * incoming one has from = roomJid + "/" + sender. */
package com.yonyou.uap.sns.protocol.packet.message;

import java.util.Set;

public class MUCMessagePacket extends AbstractMessagePacket {
    private Set<String> statMem;
    private int statRead;

    public MUCMessagePacket() {
        super(Type.groupchat);
    }

    public MUCMessagePacket(String to, ContentType contentType, String content) {
        this(null, null, to, contentType, content, false, 0);
    }

    public MUCMessagePacket(String id, String from, String to, ContentType contentType, String content,
            boolean receipts, long dateline) {
        super(Type.groupchat);
        init(id, from, to, contentType, content, receipts, dateline);
    }

    /** The @-mentioned member ids. */
    public Set<String> getStatMem() {
        return statMem;
    }

    public void setStatMem(Set<String> statMem) {
        this.statMem = statMem;
    }

    /** 0 no @, 1 @all, 2 @listed members. */
    public int getStatRead() {
        return statRead;
    }

    public void setStatRead(int statRead) {
        this.statRead = statRead;
    }
}
