/* Stand-in for the IM protocol client library (stubs/jump): a printable operation name for a packet. */
package com.yonyou.uap.sns.protocol;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public final class OpcodeMapper {
    private OpcodeMapper() {
    }

    /** The packet's wire type name (its simple class name). */
    public static String getOpCodeByPacket(JumpPacket packet) {
        return packet == null ? "null" : packet.getClass().getSimpleName();
    }
}
