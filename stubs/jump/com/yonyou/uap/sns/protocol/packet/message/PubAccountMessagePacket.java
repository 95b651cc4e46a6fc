/* Stand-in for the IM protocol client library (stubs/jump): public account message. */
package com.yonyou.uap.sns.protocol.packet.message;

public class PubAccountMessagePacket extends AbstractMessagePacket {
    public PubAccountMessagePacket() {
        super(Type.pubaccount);
    }

    public PubAccountMessagePacket(String from, String to, ContentType contentType, String content, boolean receipts) {
        this(null, from, to, contentType, content, receipts, 0);
    }

    public PubAccountMessagePacket(String id, String from, String to, ContentType contentType, String content,
            boolean receipts, long dateline) {
        super(Type.pubaccount);
        init(id, from, to, contentType, content, receipts, dateline);
    }
}
