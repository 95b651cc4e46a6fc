/* Stand-in for the IM protocol client library (stubs/jump): decides which packets a listener gets. */
package org.jump.filter;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public interface PacketFilter {
    boolean accept(JumpPacket packet);
}
