/* Stand-in for the IM protocol client library (stubs/jump): base of the face-to-face group packets (groups
 * joined by a shared cipher nearby). */
package com.yonyou.uap.sns.protocol.packet.muc;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public abstract class AbstactMUCFacePacket extends JumpPacket {
    public enum OperationType { participation, join, exit }

    private OperationType operationType;
    private String cipher;

    public AbstactMUCFacePacket() {
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }
}
