/*
 * Base for handlers that attach listeners to the shared connection: subclasses register in monitor
 * and detach in cancelMonitor, and getConnect reads the manager's current connection, throwing
 * instead of returning null.
 */
package com.lantano.sns.im.core.handler;

import com.lantano.sns.im.core.JUMPManager;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jump.JUMPConnection;

/**
 * 数据包处理器
 */
public abstract class PacketHandler {

    public PacketHandler() {
    }

    /**
     * 添加监听器
     */
    public abstract void monitor();

    /**
     * 取消监听器
     */
    public abstract void cancelMonitor();

    public JUMPConnection getConnect() {
        JUMPConnection connection = JUMPManager.getInstance().getConnection();
        if (connection == null) {
            throw new RuntimeException("尝试使用一个已被回收的连接");
        }
        return connection;
    }

    /**
     * Delegates to the connection's scheduler, so it also throws when no connection exists.
     */
    protected ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return getConnect().schedule(command, delay, unit);
    }
}
