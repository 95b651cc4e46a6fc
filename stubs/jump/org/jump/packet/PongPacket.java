/* Stand-in for the IM protocol client library (stubs/jump): answer to a PingPacket (same id). */
package org.jump.packet;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class PongPacket extends JumpPacket {
    public PongPacket() {
    }

    public PongPacket(String id) {
        setId(id);
    }
}
