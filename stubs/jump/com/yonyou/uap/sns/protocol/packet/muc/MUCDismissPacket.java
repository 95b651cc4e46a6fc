/* Stand-in for the IM protocol client library (stubs/jump): dismiss a group (to = room). */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class MUCDismissPacket extends JumpPacket {
    public MUCDismissPacket() {
    }
}
