/* Stand-in for the IM protocol client library (stubs/jump): receives incoming packets that pass a filter. */
package org.jump;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public interface PacketListener {
    void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException;
}
