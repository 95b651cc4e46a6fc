/* Stand-in for the IM protocol client library (stubs/jump): add members to a group (to = room, from = inviter). */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class MUCInviterPacket extends JumpPacket {
    private List<String> invitees = new ArrayList<String>();

    public MUCInviterPacket() {
    }

    public List<String> getInvitees() {
        return invitees;
    }

    public void setInvitees(List<String> invitees) {
        this.invitees = invitees;
    }
}
