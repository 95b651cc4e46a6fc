/* Stand-in for the IM protocol client library (stubs/jump): copy of a message this account sent from another
 * device; receiver is the original addressee. */
package com.yonyou.uap.sns.protocol.packet.message;

public class MessageCarbonPacket extends AbstractMessagePacket {
    private String receiver;

    public MessageCarbonPacket() {
        super(Type.chat);
    }

    public MessageCarbonPacket(MessagePacket message) {
        super(message.getType());
        setId(message.getId());
        setFrom(message.getFrom());
        setTo(message.getTo());
        setContent(message.getContent());
        setContentType(message.getContentType());
        setDateline(message.getDateline());
        setSessionVersion(message.getSessionVersion());
        setReceipts(message.isReceipts());
        this.receiver = message.getTo();
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }
}
