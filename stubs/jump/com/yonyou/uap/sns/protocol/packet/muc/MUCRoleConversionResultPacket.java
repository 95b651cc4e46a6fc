/* Stand-in for the IM protocol client library (stubs/jump): pushed owner change; from = room JID, memberItems =
 * members whose affiliation changed. */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

public class MUCRoleConversionResultPacket extends JumpPacket {
    private List<MucMemberItem> memberItems = new ArrayList<MucMemberItem>();
    private long sessionVersion;

    public MUCRoleConversionResultPacket() {
    }

    public List<MucMemberItem> getMemberItems() {
        return memberItems;
    }

    public void setMemberItems(List<MucMemberItem> memberItems) {
        this.memberItems = memberItems;
    }

    public long getSessionVersion() {
        return sessionVersion;
    }

    public void setSessionVersion(long sessionVersion) {
        this.sessionVersion = sessionVersion;
    }
}
