/* Stand-in for the IM protocol client library (stubs/jump): accepts packets of exactly one class. */
package org.jump.filter;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class JumpReplyFilter implements PacketFilter {
    private final Class<? extends JumpPacket> packetClass;

    /** Exact class match: a subclass of packetClass is not accepted. */
    public JumpReplyFilter(Class<? extends JumpPacket> packetClass) {
        this.packetClass = packetClass;
    }

    /** Matches every packet of the template's class, whatever its id. */
    public JumpReplyFilter(JumpPacket template) {
        this(template.getClass());
    }

    @Override
    public boolean accept(JumpPacket packet) {
        return packet != null && packet.getClass() == packetClass;
    }
}
