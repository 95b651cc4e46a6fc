/* Stand-in for the IM protocol client library (stubs/jump): the profile cards of the contacts. */
package com.yonyou.uap.sns.protocol.packet.IQ.vcard;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class RosterVCardsPacket extends JumpPacket {
    private List<VCardEntity> vcards = new ArrayList<VCardEntity>();

    public RosterVCardsPacket() {
    }

    public List<VCardEntity> getVcards() {
        return vcards;
    }

    public void setVcards(List<VCardEntity> vcards) {
        this.vcards = vcards;
    }
}
