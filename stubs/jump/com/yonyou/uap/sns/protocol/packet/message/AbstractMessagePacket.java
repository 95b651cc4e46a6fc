/* Stand-in for the IM protocol client library (stubs/jump): base of the chat message packets. */
package com.yonyou.uap.sns.protocol.packet.message;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public abstract class AbstractMessagePacket extends JumpPacket {

    public enum Type { chat, groupchat, pubaccount }

    /** Message content codes, as the app stores them (YYMessage.getType()). */
    public enum ContentType {
        text(2), file(4), image(8), video(10), revoke(13), combine(15), pubSingle(16), pubMixed(32),
        audio(64), location(128), share(256), custom(512), system(1001);

        private final int value;

        ContentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** @throws IllegalArgumentException for a code that is not listed */
        public static ContentType valueOf(int value) {
            for (ContentType t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            throw new IllegalArgumentException("unknown content type " + value);
        }
    }

    private Type type;
    private String content;
    private int contentType;
    private long dateline = System.currentTimeMillis();
    private long sessionVersion;
    private boolean receipts;

    protected AbstractMessagePacket(Type type) {
        this.type = type;
    }

    protected void init(String id, String from, String to, ContentType contentType, String content, boolean receipts,
            long dateline) {
        if (id != null) {
            setId(id);
        }
        setFrom(from);
        setTo(to);
        this.contentType = contentType == null ? 0 : contentType.getValue();
        this.content = content;
        this.receipts = receipts;
        if (dateline > 0) {
            this.dateline = dateline;
        }
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** A ContentType code (2 text, 8 image, ...). */
    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /** Send time in ms (the server stamps it on routed messages). */
    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public long getSessionVersion() {
        return sessionVersion;
    }

    public void setSessionVersion(long sessionVersion) {
        this.sessionVersion = sessionVersion;
    }

    /** true: the receiver acknowledges with a MessageReceiptsPacket. */
    public boolean isReceipts() {
        return receipts;
    }

    public void setReceipts(boolean receipts) {
        this.receipts = receipts;
    }
}
