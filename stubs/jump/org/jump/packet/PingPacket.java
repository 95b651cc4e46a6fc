/* Stand-in for the IM protocol client library (stubs/jump): keep-alive ping, either direction; answered by a
 * PongPacket with the same id. */
package org.jump.packet;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class PingPacket extends JumpPacket {
    public PingPacket() {
    }
}
