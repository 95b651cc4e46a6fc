/* Stand-in for the IM protocol client library (stubs/jump): where and how a connection connects. */
package org.jump;

import org.jump.proxy.ProxyInfo;

public class ConnectionConfiguration {
    private final String host;
    private final int port;
    private final String serviceName;
    private final ProxyInfo proxyInfo;
    private boolean sendPresence = true;

    public ConnectionConfiguration(String host, int port, String serviceName) {
        this(host, port, serviceName, ProxyInfo.forNoProxy());
    }

    public ConnectionConfiguration(String host, int port, String serviceName, ProxyInfo proxyInfo) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
        this.proxyInfo = proxyInfo == null ? ProxyInfo.forNoProxy() : proxyInfo;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** The JID domain the server puts after '@'. */
    public String getServiceName() {
        return serviceName;
    }

    public ProxyInfo getProxyInfo() {
        return proxyInfo;
    }

    /** true: an available PresencePacket is sent right after a successful login. */
    public void setSendPresence(boolean sendPresence) {
        this.sendPresence = sendPresence;
    }

    public boolean isSendPresence() {
        return sendPresence;
    }
}
