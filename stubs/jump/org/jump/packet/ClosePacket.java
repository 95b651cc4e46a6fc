/* Stand-in for the IM protocol client library (stubs/jump): the server ends the session.
 * code 0: normal close (connectionClosed); any other code, e.g. 409 conflict, 4010 kicked out, 4011 password
 * changed: connectionClosedOnError(new JUMPException(code, reason)). */
package org.jump.packet;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class ClosePacket extends JumpPacket {
    private int code;
    private String reason;

    public ClosePacket() {
    }

    public ClosePacket(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
