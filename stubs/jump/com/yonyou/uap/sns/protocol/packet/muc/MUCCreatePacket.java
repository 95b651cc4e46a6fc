/* Stand-in for the IM protocol client library (stubs/jump): create a group (from = creator, invitees = member
 * ids); reply MUCDetailInfoResultPacket of type create. */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class MUCCreatePacket extends JumpPacket {
    private List<String> invitees = new ArrayList<String>();
    private String naturalLanguageName;

    public MUCCreatePacket() {
    }

    public List<String> getInvitees() {
        return invitees;
    }

    public void setInvitees(List<String> invitees) {
        this.invitees = invitees;
    }

    public String getNaturalLanguageName() {
        return naturalLanguageName;
    }

    public void setNaturalLanguageName(String naturalLanguageName) {
        this.naturalLanguageName = naturalLanguageName;
    }
}
