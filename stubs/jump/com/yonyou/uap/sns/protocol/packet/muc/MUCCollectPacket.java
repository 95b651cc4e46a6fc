/* Stand-in for the IM protocol client library (stubs/jump): add a group to or remove it from the saved groups
 * (to = room). */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCCollectPacket extends JumpPacket {
    public enum Type { add, remove }

    private Type type;

    public MUCCollectPacket() {
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
