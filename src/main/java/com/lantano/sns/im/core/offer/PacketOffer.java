/*
 * Base for offer classes, giving them the shared thread pool and the live protocol connection.
 */
package com.lantano.sns.im.core.offer;

import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.concurrent.ExecutorService;

import org.jump.JUMPConnection;

/**
 * Packet offer
 * <br>
 */
public class PacketOffer {

	public ExecutorService getPool() {
		return CommonThreadPoolExecutor.getInstance().getThreadPoolExecutor();
	}

	public JUMPConnection getConnect() {
		JUMPConnection connection = JUMPManager.getInstance().getConnection();
		// Fails fast when the manager holds no connection, so callers never receive null.
		if (connection == null) {
			throw new RuntimeException("尝试使用一个已被回收的连接");
		}
		return connection;
	}
}
