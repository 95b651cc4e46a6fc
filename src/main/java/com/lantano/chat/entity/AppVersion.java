/*
 * Holds the reply of a version check, read from a JSON object: the latest version, the client's
 * version and a download address. optString turns each missing key into an empty string, so no
 * getter returns null.
 */
package com.lantano.chat.entity;

import org.json.JSONObject;

/**
 * 版本检查结果。版本号为数字字符串，由调用方按数值比较。
 */
public class AppVersion extends YZBaseEntity {

	/** 最新版本 */
	private String lastVersion;
	/** 当前客户端版本 */
	private String appVersion;
	/** 新版本下载地址 */
	private String downloadUrl;

	public AppVersion(JSONObject data) {
		lastVersion = data.optString("lastVersion");
		appVersion = data.optString("appVersion");
		downloadUrl = data.optString("downloadUrl");
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
