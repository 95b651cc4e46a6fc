/* Stand-in for the IM protocol client library (stubs/jump): accepts what either filter accepts. */
package org.jump.filter;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class OrJumpFilter implements PacketFilter {
    private final PacketFilter first;
    private final PacketFilter second;

    public OrJumpFilter(PacketFilter first, PacketFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept(JumpPacket packet) {
        return (first != null && first.accept(packet)) || (second != null && second.accept(packet));
    }
}
