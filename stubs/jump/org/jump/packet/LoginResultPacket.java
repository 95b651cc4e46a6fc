/* Stand-in for the IM protocol client library (stubs/jump): successful login answer (server to client). */
package org.jump.packet;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class LoginResultPacket extends JumpPacket {
    private String jid;

    public LoginResultPacket() {
    }

    public LoginResultPacket(String id, String jid) {
        setId(id);
        this.jid = jid;
    }

    /** The full JID of the session: "<username>@<serviceName>/<resource>". */
    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }
}
