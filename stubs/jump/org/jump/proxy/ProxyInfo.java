/* Stand-in for the IM protocol client library (stubs/jump): how the socket is opened (plain or SSL). */
package org.jump.proxy;

public class ProxyInfo {
    public enum ProxyType { NONE, SSL }

    private final ProxyType type;

    public ProxyInfo(ProxyType type) {
        this.type = type;
    }

    public static ProxyInfo forNoProxy() {
        return new ProxyInfo(ProxyType.NONE);
    }

    /** The connection is opened with the JVM's default SSLSocketFactory. */
    public static ProxyInfo forSSLProxy() {
        return new ProxyInfo(ProxyType.SSL);
    }

    public ProxyType getProxyType() {
        return type;
    }
}
