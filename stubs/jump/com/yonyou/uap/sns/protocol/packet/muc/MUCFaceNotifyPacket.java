/* Stand-in for the IM protocol client library (stubs/jump): face-to-face group notice and reply; from = room
 * JID, members = the users gathered under the cipher. */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.util.ArrayList;
import java.util.List;

public class MUCFaceNotifyPacket extends AbstactMUCFacePacket {
    private List<MucMemberItem> members = new ArrayList<MucMemberItem>();

    public MUCFaceNotifyPacket() {
    }

    public List<MucMemberItem> getMembers() {
        return members;
    }

    public void setMembers(List<MucMemberItem> members) {
        this.members = members;
    }
}
