/* Stand-in for the IM protocol client library (stubs/jump): leave a group (to = room, from = member). */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCMemberExitPacket extends JumpPacket {
    public MUCMemberExitPacket() {
    }
}
