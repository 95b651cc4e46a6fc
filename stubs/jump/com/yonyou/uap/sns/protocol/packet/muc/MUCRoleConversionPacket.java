/* Stand-in for the IM protocol client library (stubs/jump): hand group ownership over (to = room, newOwner =
 * member id). */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCRoleConversionPacket extends JumpPacket {
    private String newOwner;

    public MUCRoleConversionPacket() {
    }

    public String getNewOwner() {
        return newOwner;
    }

    public void setNewOwner(String newOwner) {
        this.newOwner = newOwner;
    }
}
