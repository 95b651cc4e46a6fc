/* Stand-in for the IM protocol client library (stubs/jump): keep-alive pings, one manager per connection.
 * Every interval seconds (once authenticated) a PingPacket is sent; a PongPacket with the same id within the
 * reply timeout calls pingSuccess(), anything else pingFailed(). The pings stop once the connection has closed
 * or the interval is set to 0 or less. */
package org.jump;

import org.jump.packet.PingPacket;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PingManager {
    private static final Map<JUMPConnection, PingManager> INSTANCES = new WeakHashMap<JUMPConnection, PingManager>();
    private static ScheduledExecutorService timer;

    private final JUMPConnection connection;
    private final List<PingFailedListener> listeners = new CopyOnWriteArrayList<PingFailedListener>();
    private int interval;
    private int generation;
    private ScheduledFuture<?> next;

    private PingManager(JUMPConnection connection) {
        this.connection = connection;
    }

    /** A null connection gets a fresh manager that never pings. */
    public static synchronized PingManager getInstanceFor(JUMPConnection connection) {
        if (connection == null) {
            return new PingManager(null);
        }
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    private static synchronized ScheduledExecutorService timer() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(JUMPConnection.daemon("jump-ping"));
        }
        return timer;
    }

    /** Seconds until the next ping (counted from now); 0 or less stops pinging. */
    public synchronized void setPingInterval(int seconds) {
        interval = seconds;
        generation++;
        if (next != null) {
            next.cancel(false);
            next = null;
        }
        scheduleNext(generation);
    }

    public synchronized int getPingInterval() {
        return interval;
    }

    public void registerPingListener(PingFailedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unregisterPingListener(PingFailedListener listener) {
        listeners.remove(listener);
    }

    public void clearPingListener() {
        listeners.clear();
    }

    private synchronized void scheduleNext(final int gen) {
        if (connection == null || interval <= 0 || gen != generation) {
            return;
        }
        next = timer().schedule(new Runnable() {
            @Override
            public void run() {
                runPing(gen);
            }
        }, interval, TimeUnit.SECONDS);
    }

    private void runPing(int gen) {
        if (connection.wasConnected() && !connection.isConnected()) {
            return; // the connection has closed for good
        }
        if (connection.isAuthenticated()) {
            boolean ok;
            try {
                connection.createPacketCollectorAndSend(new PingPacket())
                        .nextResultOrThrow(JUMPConfiguration.getDefaultPacketReplyTimeout());
                ok = true;
            } catch (JUMPException e) {
                ok = false;
            }
            // Listeners may call setPingInterval, which replaces the schedule below.
            for (PingFailedListener listener : listeners) {
                try {
                    if (ok) {
                        listener.pingSuccess();
                    } else {
                        listener.pingFailed();
                    }
                } catch (RuntimeException e) {
                    JUMPConnection.log("ping listener failed", e);
                }
            }
        }
        scheduleNext(gen);
    }
}
