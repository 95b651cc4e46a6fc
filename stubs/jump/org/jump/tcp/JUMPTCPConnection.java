/* Stand-in for the IM protocol client library (stubs/jump): the connection over a TCP socket, one JSON
 * packet per line (see org.jump.util.PacketCodec for the wire protocol). */
package org.jump.tcp;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;
import com.yonyou.uap.sns.protocol.packet.presence.PresencePacket;

import org.jump.ConnectionConfiguration;
import org.jump.ConnectionListener;
import org.jump.JUMPConfiguration;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.packet.ClosePacket;
import org.jump.packet.LoginPacket;
import org.jump.packet.LoginResultPacket;
import org.jump.packet.PingPacket;
import org.jump.packet.PongPacket;
import org.jump.proxy.ProxyInfo;
import org.jump.util.PacketCodec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

import javax.net.ssl.SSLSocketFactory;

public class JUMPTCPConnection extends JUMPConnection {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Socket socket;
    private Writer writer;
    private volatile boolean connected;
    private volatile boolean authenticated;
    private volatile String user;

    public JUMPTCPConnection(ConnectionConfiguration config) {
        super(config);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public void connect() throws JUMPException, IOException {
        synchronized (this) {
            if (connected) {
                return;
            }
            boolean ssl = config.getProxyInfo().getProxyType() == ProxyInfo.ProxyType.SSL;
            Socket s = ssl ? SSLSocketFactory.getDefault().createSocket() : new Socket();
            try {
                s.connect(new InetSocketAddress(config.getHost(), config.getPort()),
                        JUMPConfiguration.getDefaultPacketReplyTimeout());
                s.setTcpNoDelay(true);
            } catch (IOException e) {
                closeQuietly(s);
                throw e;
            }
            final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF8));
            socket = s;
            writer = new OutputStreamWriter(s.getOutputStream(), UTF8);
            connected = true;
            onOpened();
            final Socket current = s;
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop(current, in);
                }
            }, "jump-reader-" + connectionNumber);
            reader.setDaemon(true);
            reader.start();
        }
        for (ConnectionListener listener : connectionListeners) {
            try {
                listener.connected(this);
            } catch (RuntimeException e) {
                log("connected() listener failed", e);
            }
        }
    }

    @Override
    public void login(String username, String password, String resource) throws JUMPException, IOException {
        login(new LoginPacket(username, password, resource, false));
    }

    @Override
    public void loginAnonymously() throws JUMPException, IOException {
        login(new LoginPacket(null, null, "ANONYMOUS", true));
    }

    private void login(LoginPacket request) throws JUMPException {
        if (!connected) {
            throw new JUMPException.NotConnectedException();
        }
        if (authenticated) {
            throw new JUMPException.AlreadyLoggedInException();
        }
        LoginResultPacket result = createPacketCollectorAndSend(request).nextResultOrThrow();
        user = result.getJid();
        authenticated = true;
        // On the calling thread, so listeners may wait for replies here.
        for (ConnectionListener listener : connectionListeners) {
            try {
                listener.authenticated(this);
            } catch (RuntimeException e) {
                log("authenticated() listener failed", e);
            }
        }
        if (config.isSendPresence()) {
            sendPacket(new PresencePacket());
        }
    }

    @Override
    public void disconnect() {
        Socket s;
        synchronized (this) {
            s = socket;
            if (s == null) {
                return;
            }
            socket = null;
            connected = false;
            authenticated = false;
            onClosed(null);
        }
        closeQuietly(s);
    }

    @Override
    protected void writePacket(JumpPacket packet) throws JUMPException.NotConnectedException {
        String line = PacketCodec.encode(packet);
        Writer w = writer;
        if (w == null || !connected) {
            throw new JUMPException.NotConnectedException();
        }
        try {
            synchronized (w) {
                w.write(line);
                w.write('\n');
                w.flush();
            }
        } catch (IOException e) {
            throw new JUMPException.NotConnectedException("send failed: " + e.getMessage());
        }
    }

    private void readLoop(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JumpPacket packet;
                try {
                    packet = PacketCodec.decode(line);
                } catch (RuntimeException e) {
                    log("undecodable line skipped: " + line, e);
                    continue;
                }
                if (packet instanceof PingPacket) {
                    try {
                        sendPacket(new PongPacket(packet.getId()));
                    } catch (JUMPException e) {
                        log("pong failed", e);
                    }
                } else if (packet instanceof ClosePacket) {
                    closedByServer(s, (ClosePacket) packet, null);
                    return;
                } else {
                    processIncoming(packet);
                }
            }
            closedByServer(s, null, new JUMPException("connection closed by the server"));
        } catch (IOException e) {
            closedByServer(s, null, new JUMPException("connection lost: " + e.getMessage(), e));
        }
    }

    /** The peer ended the connection (close packet, end of stream or read error): listeners are told. */
    private void closedByServer(Socket s, final ClosePacket close, final JUMPException error) {
        synchronized (this) {
            if (socket != s) {
                return; // closed by disconnect(): no callbacks
            }
            socket = null;
            connected = false;
            authenticated = false;
            onClosed(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionListener listener : connectionListeners) {
                        try {
                            if (close != null && close.getCode() == 0) {
                                listener.connectionClosed();
                            } else if (close != null) {
                                listener.connectionClosedOnError(new JUMPException(close.getCode(),
                                        close.getReason() == null ? "closed by server: " + close.getCode() : close.getReason()));
                            } else {
                                listener.connectionClosedOnError(error);
                            }
                        } catch (RuntimeException e) {
                            log("close listener failed", e);
                        }
                    }
                }
            });
        }
        closeQuietly(s);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
