/* Stand-in for the IM protocol client library (stubs/jump): one-to-one chat message. */
package com.yonyou.uap.sns.protocol.packet.message;

public class MessagePacket extends AbstractMessagePacket {
    public MessagePacket() {
        super(Type.chat);
    }

    public MessagePacket(String from, String to, ContentType contentType, String content, boolean receipts) {
        this(null, from, to, contentType, content, receipts, 0);
    }

    public MessagePacket(String id, String from, String to, ContentType contentType, String content, boolean receipts,
            long dateline) {
        super(Type.chat);
        init(id, from, to, contentType, content, receipts, dateline);
    }
}
