/* Stand-in for the IM protocol client library (stubs/jump): login request (client to server).
 * Answer: LoginResultPacket with the same id, or an error reply (see PacketCodec). */
package org.jump.packet;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

public class LoginPacket extends JumpPacket {
    private String username;
    private String password;
    private String resource;
    private boolean anonymous;

    public LoginPacket() {
    }

    public LoginPacket(String username, String password, String resource, boolean anonymous) {
        this.username = username;
        this.password = password;
        this.resource = resource;
        this.anonymous = anonymous;
    }

    /** e.g. "10086.appkey.etpkey", no "@domain" (null for an anonymous login). */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** The IM token. */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }
}
