/* Stand-in for the IM protocol client library (stubs/jump): a connection to the IM server. Listeners,
 * reply collectors and the dispatch of incoming packets live here; JUMPTCPConnection does the socket. */
package org.jump;

import com.yonyou.uap.sns.protocol.packet.JumpPacket;

import org.jump.filter.PacketFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class JUMPConnection {
    private static final AtomicInteger COUNT = new AtomicInteger();

    protected final ConnectionConfiguration config;
    protected final int connectionNumber = COUNT.incrementAndGet();
    protected final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final Map<PacketListener, PacketFilter> packetListeners = new LinkedHashMap<PacketListener, PacketFilter>();
    private final List<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
    private ExecutorService dispatcher;
    private ScheduledExecutorService scheduler;
    private volatile boolean wasConnected;

    protected JUMPConnection(ConnectionConfiguration config) {
        this.config = config;
    }

    public ConnectionConfiguration getConfiguration() {
        return config;
    }

    public abstract boolean isConnected();

    public abstract boolean isAuthenticated();

    /** Opens the connection; connected(this) has been called on every listener when it returns. */
    public abstract void connect() throws JUMPException, IOException;

    /** Authenticates; authenticated(this) has been called on every listener (on this thread) when it returns. */
    public abstract void login(String username, String password, String resource) throws JUMPException, IOException;

    public abstract void loginAnonymously() throws JUMPException, IOException;

    /** Closes the connection without calling any listener. */
    public abstract void disconnect();

    /** The full JID after login ("<username>@<serviceName>/<resource>"), null before. */
    public abstract String getUser();

    protected abstract void writePacket(JumpPacket packet) throws JUMPException.NotConnectedException;

    public void sendPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
        if (!isConnected()) {
            throw new JUMPException.NotConnectedException();
        }
        writePacket(packet);
    }

    /** Sends the packet and returns a collector for the reply with the same id. */
    public PacketCollector createPacketCollectorAndSend(JumpPacket packet) throws JUMPException.NotConnectedException {
        PacketCollector collector = new PacketCollector(this, packet.getId());
        collectors.add(collector);
        try {
            sendPacket(packet);
        } catch (JUMPException.NotConnectedException e) {
            collector.cancel();
            throw e;
        }
        return collector;
    }

    void removeCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Adding a listener again replaces its filter. */
    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        if (listener == null) {
            return;
        }
        synchronized (packetListeners) {
            packetListeners.put(listener, filter);
        }
    }

    public void removePacketListener(PacketListener listener) {
        synchronized (packetListeners) {
            packetListeners.remove(listener);
        }
    }

    public synchronized ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor(daemon("jump-scheduler-" + connectionNumber));
        }
        return scheduler.schedule(command, delay, unit);
    }

    /** true once connect() has succeeded: a closed connection is then not connected any more. */
    protected boolean wasConnected() {
        return wasConnected;
    }

    /** Called by the subclass when the socket is open: starts the listener dispatch thread. */
    protected synchronized void onOpened() {
        wasConnected = true;
        if (dispatcher == null || dispatcher.isShutdown()) {
            dispatcher = Executors.newSingleThreadExecutor(daemon("jump-dispatch-" + connectionNumber));
        }
    }

    /** Called by the subclass when the connection is closed: waiting collectors fail, threads stop
     * after running what is queued (then) on the dispatch thread. */
    protected synchronized void onClosed(Runnable then) {
        for (PacketCollector collector : collectors) {
            collector.offer(PacketCollector.CLOSED);
        }
        collectors.clear();
        if (then != null) {
            dispatch(then);
        }
        if (dispatcher != null) {
            dispatcher.shutdown();
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    /** Incoming packet: completes the collectors waiting for its id, and (unless it is an error reply)
     * hands it to every packet listener whose filter accepts it, on the dispatch thread. */
    protected void processIncoming(final JumpPacket packet) {
        for (PacketCollector collector : collectors) {
            if (collector.accept(packet)) {
                collector.offer(packet);
            }
        }
        if (packet.getError() != null || packet.getErrorCode() != 0) {
            return;
        }
        final List<PacketListener> targets = new ArrayList<PacketListener>();
        synchronized (packetListeners) {
            for (Map.Entry<PacketListener, PacketFilter> e : packetListeners.entrySet()) {
                if (e.getValue() == null || e.getValue().accept(packet)) {
                    targets.add(e.getKey());
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        dispatch(new Runnable() {
            @Override
            public void run() {
                for (PacketListener listener : targets) {
                    try {
                        listener.processPacket(packet);
                    } catch (Throwable t) {
                        log("packet listener failed on " + packet.getClass().getSimpleName(), t);
                    }
                }
            }
        });
    }

    protected synchronized void dispatch(Runnable task) {
        if (dispatcher == null) {
            return;
        }
        try {
            dispatcher.execute(task);
        } catch (RejectedExecutionException e) {
            log("dropped after close", e);
        }
    }

    protected static void log(String message, Throwable t) {
        System.err.println("[jump] " + message + (t == null ? "" : ": " + t));
    }

    protected static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }
}
