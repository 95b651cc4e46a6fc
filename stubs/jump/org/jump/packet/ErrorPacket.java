/* Stand-in for the IM protocol client library (stubs/jump): an error reply to any request (same id as the
 * request; the text and code are JumpPacket's error and errorCode). Any packet class with error set works too. */
package org.jump.packet;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class ErrorPacket extends JumpPacket {
    public ErrorPacket() {
    }

    public ErrorPacket(String id, int errorCode, String error) {
        setId(id);
        setErrorCode(errorCode);
        setError(error);
    }
}
