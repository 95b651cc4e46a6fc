/* Stand-in for the IM protocol client library (stubs/jump): pushed when a group is removed for this user; from =
 * room JID. */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCOperateResultPacket extends JumpPacket {
    private String operation;

    public MUCOperateResultPacket() {
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
