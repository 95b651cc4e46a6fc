package com.lantano.sns.im.entity;

import java.io.Serializable;

/**
 * A version check pushed by the server (checkVersion), broadcast to the app.
 */
public class YYVersionEntity implements Serializable {
	private static final long serialVersionUID = 8911424744436826046L;

	private final long ts;
	private final boolean upgrade;
	private final String version;

	public YYVersionEntity(long ts, boolean upgrade, String version) {
		this.ts = ts;
		this.upgrade = upgrade;
		this.version = version;
	}

	public long getTs() {
		return ts;
	}

	/** 是否需要升级 */
	public boolean isUpgrade() {
		return upgrade;
	}

	public String getVersion() {
		return version;
	}
}
