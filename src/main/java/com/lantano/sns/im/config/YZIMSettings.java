/*
 * Serves as one process-wide access point for the instant-messaging SDK's settings. Nearly every
 * value is read from or written to the YZPreferenceConfig key-value store on each call rather than
 * cached here. Per-user settings build their key by appending the user id that YYIMSessionManager
 * reports at call time, so the same getter can return a different value after another user logs
 * in. REST endpoint getters read a configurable path template whose %s placeholders callers fill,
 * then pass it through getFullPath, which joins relative paths to the configured short scheme and
 * short server. Several version and timestamp setters only ever move their stored value upward,
 * and the message notify listener is the only state held in memory.
 */
package com.lantano.sns.im.config;

import android.net.Uri;
import android.text.TextUtils;

import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.listener.YYMessageNotifyListener;
import com.lantano.sns.im.util.JUMPHelper;

/**
 * 即时通讯sdk统一管理类
 */
public class YZIMSettings {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and every caller
	 * shares this one object.
	 */
	private static YZIMSettings settings = new YZIMSettings();

	/**
	 * Private so the static instance stays the only one.
	 */
	private YZIMSettings() {
	}

	public static YZIMSettings getInstance() {
		// Never null, because the field is assigned during class initialization.
		return settings;
	}

	/**
	 * 拼接完整账号：账号.appKey.etpKey，任一为空时返回原账号
	 * 
	 * @param account
	 * @return
	 */
	String getFullAccount(String account) {
		// Joins only when all three parts are non-empty; otherwise the account comes back
		// untouched, including a null or empty account. Example: account alice, app key a1 and
		// enterprise key e1 give alice.a1.e1, while an empty enterprise key gives plain alice.
		// Both keys come from getAppKey and getEtpKey, so custom keys take precedence over the
		// stored ones.
		if (!TextUtils.isEmpty(getEtpKey()) && !TextUtils.isEmpty(getAppKey()) && !TextUtils.isEmpty(account)) {
			return account + "." + getAppKey() + "." + getEtpKey();
		}
		return account;
	}

	/**
	 * 播放新消息铃声URI地址
	 * 
	 * @return
	 */
	public Uri getNewmsgRingUri() {
		// Stored per user under NEWMSG_RINGURI_ plus the current user id. A missing or empty entry
		// yields null rather than a parsed empty Uri, so callers must handle null.
		String userId = YYIMSessionManager.getInstance().getUserId();
		String uri = YZPreferenceConfig.getInstance().getString("NEWMSG_RINGURI_" + userId, "");
		if (TextUtils.isEmpty(uri)) {
			return null;
		} else {
			Uri ringUri = Uri.parse(uri);
			return ringUri;
		}
	}

	/**
	 * 设置新消息铃声Uri地址
	 * 
	 * @param uri
	 */
	public void setNewmsgRingUri(String uri) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// Stores the raw string unparsed; it becomes a Uri only when getNewmsgRingUri reads it
		// back.
		YZPreferenceConfig.getInstance().setString("NEWMSG_RINGURI_" + userId, uri);
	}

	/**
	 * 获取存储的APP版本
	 * 
	 * @return
	 */
	public int getAppVersion() {
		// -1 is returned when no version has been saved, so any real version stored later compares
		// greater. Unlike most settings here, this key is global rather than per user.
		return YZPreferenceConfig.getInstance().getInt("APP_VERSION", -1);
	}

	/**
	 * 设置存储的APP版本
	 * 
	 * @param appVersion
	 */
	public void setAppVersion(int appVersion) {
		YZPreferenceConfig.getInstance().setInt("APP_VERSION", appVersion);
	}

	/**
	 * 是否屏蔽新消息推送后台通知 true-接收 false-屏蔽
	 * 
	 * @return
	 */
	public boolean isNoPushMessage() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// Defaults to false when nothing has been stored for the current user.
		return YZPreferenceConfig.getInstance().getBoolean("NEWMSG_NO_PUSH_" + userId, false);
	}

	/**
	 * Writes the same per-user key that isNoPushMessage reads, so the two must change together.
	 */
	public void setNoPushMessage(boolean value) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setBoolean("NEWMSG_NO_PUSH_" + userId, value);
	}

	/**
	 * 设置消息提醒，关闭后没有新消息提醒
	 * 
	 */
	public void setMessageRemind(boolean isRemind) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setBoolean("NEWMSG_REMIND_" + userId, isRemind);
	}

	/**
	 * 获取消息提醒状态
	 * 
	 * @return true-接收消息提醒 false-不接收
	 */
	public boolean isMessageRemind() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// Reminders default to on for a user who has never changed the setting.
		return YZPreferenceConfig.getInstance().getBoolean("NEWMSG_REMIND_" + userId, true);
	}

	/**
	 * 设置是否需要静默模式
	 * 
	 * @param isSilence
	 */
	public void setSilenceMode(boolean isSilence) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setBoolean("SILENCE_MODE_" + userId, isSilence);
	}

	/**
	 * 获取是否需要静默模式
	 * 
	 * @return
	 */
	public boolean isSilenceMode() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// The default comes from YZIMConfigConstants rather than a literal, so changing it there
		// changes what new users see.
		return YZPreferenceConfig.getInstance().getBoolean("SILENCE_MODE_" + userId, YZIMConfigConstants.DEFAULT_SILENCE_MODE);
	}

	/**
	 * true-开启振动 false-关闭振动
	 * 
	 * @return
	 */
	public boolean isNewmsgVibration() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// Vibration defaults to on; setNewmsgVibration writes this same key.
		return YZPreferenceConfig.getInstance().getBoolean("NEWMSG_VIBRATION_" + userId, true);
	}

	/**
	 * 获取是否开启消息免打扰功能 true-接收 false-不接收
	 * 
	 * @return
	 */
	public boolean isNoInterrption() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// The key is spelled ITERRUPTION, and setNoInterrption writes the identical string, so any
		// rename must update both methods at once. Defaults to false.
		return YZPreferenceConfig.getInstance().getBoolean("NEWMSG_ITERRUPTION_" + userId, false);
	}

	/**
	 * 设置是否开启消息免打扰功能 true-接收 false-不接收
	 * 
	 */
	public void setNoInterrption(boolean value) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setBoolean("NEWMSG_ITERRUPTION_" + userId, value);
	}

	/**
	 * 获得不接收消息开始时间 [0-23]
	 * 
	 * @return
	 */
	public int getNoInterrptionStartTimeH() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// With nothing stored, the quiet period starts at hour 23, which together with the start
		// minute default of 0 makes 23:00.
		return YZPreferenceConfig.getInstance().getInt("NEWMSG_ITERRUPTION_START_TIME_H_" + userId, 23);
	}

	/**
	 * 设置不接收消息开始时间 [0-23]
	 * 
	 */
	public void setNoInterrptionStartTimeH(int time) {
		// Hours outside 0 to 23 are dropped silently: the previous value stays and the caller gets
		// no signal. Example: 24 is ignored, while 0 is stored.
		if (time < 0 || time > 23) {
			return;
		}
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setInt("NEWMSG_ITERRUPTION_START_TIME_H_" + userId, time);
	}

	/**
	 * 获得不接收消息开始分钟时间 [0-59]
	 * 
	 * @return
	 */
	public int getNoInterrptionStartTimeM() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// Defaults to minute 0.
		return YZPreferenceConfig.getInstance().getInt("NEWMSG_ITERRUPTION_START_TIME_M_" + userId, 0);
	}

	/**
	 * 设置不接收消息开始分钟时间 [0-59]
	 * 
	 */
	public void setNoInterrptionStartTimeM(int time) {
		// Minutes outside 0 to 59 are ignored the same way; for example, 60 leaves the stored
		// minute unchanged.
		if (time < 0 || time > 59) {
			return;
		}
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setInt("NEWMSG_ITERRUPTION_START_TIME_M_" + userId, time);
	}

	/**
	 * 获得不接收消息结束小时时间 [0-23]
	 * 
	 * @return
	 */
	public int getNoInterrptionEndTimeH() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// The default end hour 7 pairs with end minute 0 to give 07:00, so the default window runs
		// from 23:00 across midnight to 07:00. Code reading these four values must therefore allow
		// a start time later than the end time.
		return YZPreferenceConfig.getInstance().getInt("NEWMSG_ITERRUPTION_END_TIME_H_" + userId, 7);
	}

	/**
	 * 设置不接收消息结束小时时间 [0-23]
	 * 
	 */
	public void setNoInterrptionEndTimeH(int time) {
		// Same 0 to 23 guard as the start hour; rejected values leave the stored end hour
		// unchanged.
		if (time < 0 || time > 23) {
			return;
		}
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setInt("NEWMSG_ITERRUPTION_END_TIME_H_" + userId, time);
	}

	/**
	 * 获得不接收消息结束分钟时间 [0-59]
	 * 
	 * @return
	 */
	public int getNoInterrptionEndTimeM() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		return YZPreferenceConfig.getInstance().getInt("NEWMSG_ITERRUPTION_END_TIME_M_" + userId, 0);
	}

	/**
	 * 设置不接收消息结束分钟时间 [0-59]
	 * 
	 */
	public void setNoInterrptionEndTimeM(int time) {
		// Same 0 to 59 guard as the start minute.
		if (time < 0 || time > 59) {
			return;
		}
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setInt("NEWMSG_ITERRUPTION_END_TIME_M_" + userId, time);
	}

	/**
	 * 设置是否开启振动
	 * 
	 */
	public void setNewmsgVibration(boolean value) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setBoolean("NEWMSG_VIBRATION_" + userId, value);
	}

	/**
	 * 是否打开铃声 true-打开 false-关闭
	 * 
	 * @return
	 */
	public boolean isNewmsgRingmode() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// Ring mode is stored under a SETTING_RINGMODE_ key instead of the NEWMSG_ prefix used by
		// its sibling options. It defaults to on.
		return YZPreferenceConfig.getInstance().getBoolean("SETTING_RINGMODE_" + userId, true);
	}

	/**
	 * 设置是否开启铃声
	 * 
	 */
	public void setNewmsgRingmode(boolean value) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setBoolean("SETTING_RINGMODE_" + userId, value);
	}

	/**
	 * 是否开启通知栏信息预览 true-预览 false-不预览
	 * 
	 * @return
	 */
	public boolean isNewmsgPreview() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// Preview defaults to on for a user with no stored choice.
		return YZPreferenceConfig.getInstance().getBoolean("NEWMSG_PREVIEW_" + userId, true);
	}

	/**
	 * 设置通知栏信息预览 true-预览 false-不预览
	 */
	public void setNewmsgPreview(boolean value) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setBoolean("NEWMSG_PREVIEW_" + userId, value);
	}

	/**
	 * 设置自定义的用户企业KEY
	 * 
	 * @param etpkey
	 *            企业KEY
	 */
	public void setCustomEtpkey(String etpkey) {
		// A custom enterprise key overrides the stored ETP_KEY in getEtpKey. Because emptiness,
		// not presence, is tested, storing an empty string restores the fallback.
		YZPreferenceConfig.getInstance().setString("CUSTOM_ETPKEY", etpkey);
	}

	public String getCustomEtpkey() {
		return YZPreferenceConfig.getInstance().getString("CUSTOM_ETPKEY", "");
	}

	/**
	 * 设置自定义的APPKEY
	 * 
	 * @param appkey
	 */
	public void setCustomAppkey(String appkey) {
		// Overrides APP_KEY in getAppKey; an empty string switches back to the stored key.
		YZPreferenceConfig.getInstance().setString("CUSTOM_APPKEY", appkey);
	}

	public String getCustomAppkey() {
		return YZPreferenceConfig.getInstance().getString("CUSTOM_APPKEY", "");
	}

	/**
	 * 获取企业的ETPKEY
	 * 
	 * @return
	 */
	public String getEtpKey() {
		String etpKey = getCustomEtpkey();
		
		// 自定义的ETPKEY优先
		if (!TextUtils.isEmpty(etpKey)) {
			return etpKey;
		}

		// Reached when the custom key is empty or unset. Returns an empty string when neither key
		// exists, which also makes getFullAccount leave accounts unqualified.
		return YZPreferenceConfig.getInstance().getString("ETP_KEY", "");
	}

	/**
	 * 获取APPKEY
	 * 
	 * @return
	 */
	public String getAppKey() {
		String appKey = getCustomAppkey();
		// 自定义的APPKEY优先
		if (!TextUtils.isEmpty(appKey)) {
			return appKey;
		}
		// Same fallback order as getEtpKey: the custom key first, then APP_KEY, then an empty
		// string.
		return YZPreferenceConfig.getInstance().getString("APP_KEY", "");
	}

	/**
	 * 获取Servlet的端口号 此端口号用于RESTful接口访问
	 * 
	 * @return
	 */
	public int getServletPort() {
		// The HTTP port defaults to 80 and the SSL variant below to 443. Both come back as int,
		// unlike getImServerPort, which returns its port as a String.
		return YZPreferenceConfig.getInstance().getInt("SERVLET_PORT", 80);
	}

	public int getSSLShortServletPort() {
		return YZPreferenceConfig.getInstance().getInt("SSL_SERVLET_PORT", 443);
	}

	/**
	 * 当客服系统登录后是否已经加载了通讯录数据,通过该配置来控制通讯录的加载问题
	 * 
	 * @return true-已经加载 false-未加载
	 */
	public boolean getRosterLoadedInCustomer() {
		// A global flag that is not keyed by user; it defaults to false.
		return YZPreferenceConfig.getInstance().getBoolean("ROSTER_LOADED_IN_CUSTOMER", false);
	}

	/**
	 * 当客服系统登录后是否已经加载了成员数据,通过该配置来控制成员的加载问题
	 * 
	 * @return true-已经加载 false-未加载
	 */
	public boolean getUserLoadedInCustomer() {
		return YZPreferenceConfig.getInstance().getBoolean("USER_LOADED_IN_CUSTOMER", false);
	}

	/**
	 * 设置是否在客服系统下，成员已经加载过的标志
	 * 
	 */
	public void setUserLoadedInCustomer(boolean b) {
		// A global flag, read back by getUserLoadedInCustomer.
		YZPreferenceConfig.getInstance().setBoolean("USER_LOADED_IN_CUSTOMER", b);
	}

	/**
	 * 设置是否在客服系统下，群成员已经加载过的标志
	 * 
	 */
	public void setChatGroupMemberLoadedInCustomer(boolean b) {
		// Writes the MEMBER_LOADED_IN_CUSTOMER key read by getChatGroupMemberLoadedInCustomer. The
		// method names and the key differ, so trace it by the key.
		YZPreferenceConfig.getInstance().setBoolean("MEMBER_LOADED_IN_CUSTOMER", b);
	}

	/**
	 * 获取企业加载群成员是否已经加载好的标志
	 * 
	 * @return
	 */
	public boolean getChatGroupMemberLoadedInCustomer() {
		return YZPreferenceConfig.getInstance().getBoolean("MEMBER_LOADED_IN_CUSTOMER", false);
	}

	/**
	 * 获取IM服务器地址
	 * 
	 * @return
	 */
	public String getImServer() {
		// Host and server name share one built-in default but use separate keys, so they can be
		// configured independently.
		return YZPreferenceConfig.getInstance().getString("IM_SERVER", "im.chatservice.example");
	}

	/**
	 * 获取IM服务器名称
	 * 
	 * @return
	 */
	public String getImServerName() {
		return YZPreferenceConfig.getInstance().getString("IM_SERVER_NAME", "im.chatservice.example");
	}

	/**
	 * 获取IM服务器端口号
	 * 
	 * @return
	 */
	public String getImServerPort() {
		// This port is kept as a String, whereas the encrypted port from getSSLSocketPort is an
		// int.
		return YZPreferenceConfig.getInstance().getString("IM_SERVER_PORT", "5222");
	}

	/**
	 * 根据short server和short scheme配置生成完整路径，如果地址本身已经是完整路径，直接返回本路径
	 * 
	 * @param path
	 * @return
	 */
	private String getFullPath(String path) {

		// Stored paths that JUMPHelper.isAbsoluteUrl accepts as absolute bypass the short scheme
		// and server entirely, so a full URL can replace any endpoint.
		if (JUMPHelper.isAbsoluteUrl(path)) {
			return path;
		}

		String uri = getIMShortScheme() + "://" + getIMShortServer() + path;
		return uri;
	}

	/**
	 * 获取文件服务器地址
	 * 
	 * @return
	 */
	public String getFileServer() {
		String filepath = YZPreferenceConfig.getInstance().getString("FILE_SERVER", "/sysadmin/rest/resource");
		return getFullPath(filepath);
	}

	/**
	 * 上传文件服务器地址 传入两个参数，第一个参数为app_key,第二个参数为etp_key。
	 * 
	 * @return
	 */
	public String getUploadFileServer() {
		// The two %s placeholders are left unfilled here; the caller formats them with the app key
		// and then the enterprise key.
		String uploadPath = YZPreferenceConfig.getInstance().getString("UPLOAD_FILE_SERVER", "/sysadmin/rest/resource/%s/%s/upload");
		return getFullPath(uploadPath);
	}

	/**
	 * 下载文件服务器地址，如https://im.chatservice.example/sysadmin/rest/resource
	 * 
	 * @return
	 */
	public String getDownloadFileServer() {
		// Unlike the other endpoints, this one skips getFullPath and always prepends the scheme
		// and ://. The stored value must therefore be host plus path, with no scheme and no
		// leading slash.
		return getIMShortScheme() + "://" + YZPreferenceConfig.getInstance().getString("DOWNLOAD_FILE_SERVER", "im.chatservice.example/sysadmin/rest/resource");
	}

	/**
	 * 获得群域名前缀
	 * 
	 * @return
	 */
	public String getChatGroupDomainPrefix() {
		return YZPreferenceConfig.getInstance().getString("CHATGROUP_DOMAIN_PREFIX", "conference");
	}

	/**
	 * Held only in memory on the singleton and never persisted, so it is null until set and must
	 * be set again after the process restarts.
	 */
	private YYMessageNotifyListener messageNotifyListener;

	public YYMessageNotifyListener getMessageNotifyListener() {
		return messageNotifyListener;
	}

	public void setMessageNotifyListener(YYMessageNotifyListener messageNotifyListener) {
		this.messageNotifyListener = messageNotifyListener;
	}

	/**
	 * 设置自动接收订阅请求
	 * 
	 * @param value
	 */
	public void setAutoAcceptRosterInvite(boolean value) {
		// The accept and refuse flags are independent keys that both default to false; nothing in
		// this class keeps them mutually exclusive.
		YZPreferenceConfig.getInstance().setBoolean("AUTO_ACCEPT_ROSTER", value);
	}

	/**
	 * 获取自动接收订阅
	 * 
	 * @return
	 */
	public boolean getAutoAcceptRosterInvite() {
		return YZPreferenceConfig.getInstance().getBoolean("AUTO_ACCEPT_ROSTER", false);
	}

	/**
	 * 设置自动拒绝订阅请求
	 * 
	 * @param value
	 */
	public void setAutoRefuseRosterInvite(boolean value) {
		YZPreferenceConfig.getInstance().setBoolean("AUTO_REFUSE_ROSTER", value);
	}

	/**
	 * 获取自动拒绝订阅
	 * 
	 * @return
	 */
	public boolean getAutoRefuseRosterInvite() {
		return YZPreferenceConfig.getInstance().getBoolean("AUTO_REFUSE_ROSTER", false);
	}

	/**
	 * 获取修改密码服务
	 * 
	 * @return
	 */
	public String getModifyPasswordServlet() {
		String modifyPw = YZPreferenceConfig.getInstance().getString("MODIFY_PASSWORD_SERVLET", "/sysadmin/rest/user");
		return getFullPath(modifyPw);
	}

	/**
	 * 获取消息索引地址
	 * 
	 * @return
	 */
	public String getMessageVersionServer() {
		String messageVer = YZPreferenceConfig.getInstance().getString("MESSAGE_VERSION_SERVER", "/sysadmin/rest/version");
		return getFullPath(messageVer);
	}

	/**
	 * 获取群消息索引地址
	 * 
	 * @return
	 */
	public String getGroupMessageVersionServer() {
		String messgaeVerGroup = YZPreferenceConfig.getInstance().getString("GROUP_MESSAGE_VERSION_SERVER", "/sysadmin/rest/user/muc/version");
		return getFullPath(messgaeVerGroup);
	}

	/**
	 * 消息内容使用消息id作为索引，根据版本信息确认加载哪些消息
	 * 
	 * @return
	 */
	public long getMessageVersion() {
		// A per-user message version that reads -1 when none has been stored.
		return YZPreferenceConfig.getInstance().getLong("MESSAGE_VERSION_" + YYIMSessionManager.getInstance().getUserId(), -1l);
	}

	public void setMessageVersion(long value) {
		// Overwrites unconditionally, unlike setGroupMaxTs, setChatVersion and
		// setLoadPubaccountTs, so a smaller value here moves the version backward.
		YZPreferenceConfig.getInstance().setLong("MESSAGE_VERSION_" + YYIMSessionManager.getInstance().getUserId(), value);
	}

	/**
	 * 设置两用户好友关系是否是单向。如果是单向意味着，需要双方关系确认才可建立好友关系，否则一方即可。
	 * 
	 * @param value
	 */
	public void setIsOneWayRosterRelationship(boolean value) {
		YZPreferenceConfig.getInstance().setBoolean("ONE_WAY_RELATIONSHIP", value);
	}

	/**
	 * 获取好友关系是否为单向关系
	 * 
	 * @return true-单向关系 false-非单向关系 默认为非单向关系
	 */
	public boolean isOneWayRosterRelationship() {
		return YZPreferenceConfig.getInstance().getBoolean("ONE_WAY_RELATIONSHIP", false);
	}

	/**
	 * 获取加密后的IM服务器端口号
	 * 
	 * @return
	 */
	public int getSSLSocketPort() {
		// The default encrypted socket port is 5223. isSSLConnect defaults to false, so plain
		// transport applies unless IS_SSL_CONNECT is stored as true.
		return YZPreferenceConfig.getInstance().getInt("IM_SSL_SERVER_PORT", 5223);
	}

	/**
	 * 是否应当是用加密的通讯，true-使用HTTPS／SSL进行加密的数据传输 false-使用普通的HTTP／SOCKET数据传输
	 * 
	 * @return
	 */
	public boolean isSSLConnect() {
		return YZPreferenceConfig.getInstance().getBoolean("IS_SSL_CONNECT", false);
	}

	/**
	 * 获取当前客户端支持的最大房间消息索引
	 * 
	 * @param room
	 */
	public long getGroupMaxTs(String room) {
		// The room id passes through JUMPHelper.getFullId before forming the key, and
		// setGroupMaxTs does the same. The key is not tied to the logged-in user, and -1 means no
		// index is stored.
		String groupId = JUMPHelper.getFullId(room);
		return YZPreferenceConfig.getInstance().getLong("YIZU_IM_GROUP_MAX_TS2_" + groupId, -1l);
	}

	/**
	 * 设置当前客户端支持的最大房间消息索引
	 * 
	 * @param ts
	 * @param room
	 */
	public void setGroupMaxTs(long ts, String room) {
		String groupId = JUMPHelper.getFullId(room);
		long exists = getGroupMaxTs(groupId);
		// Keeps the stored index monotonic: with 100 stored, ts 90 is ignored and 120 replaces it.
		// Because the default is -1, the first ts of 0 or more is always written.
		if (ts > exists) {
			YZPreferenceConfig.getInstance().setLong("YIZU_IM_GROUP_MAX_TS2_" + groupId, ts);
		}
	}

	/**
	 * 获取是否是根据版本号加载群聊
	 * 
	 * @return true-根据群版本加载 false-不根据群版本加载
	 */
	public boolean isLoadChatGroupByVersion() {
		// Defaults to true, so group chats load by version unless this is turned off.
		return YZPreferenceConfig.getInstance().getBoolean("YIZU_IM_LOAD_CHATGROUP_BY_VERSION", true);
	}

	/**
	 * 设置是否是根据版本号加载群聊
	 * 
	 * @param value
	 */
	public void setLoadChatGroupByVersion(boolean value) {
		YZPreferenceConfig.getInstance().setBoolean("YIZU_IM_LOAD_CHATGROUP_BY_VERSION", value);
	}

	/**
	 * 生成创建群二维码的地址 传入两个参数，第一个参数为app_key,第二个参数为etp_key。
	 * 
	 * @return
	 */
	public String getCreateQrCodeUrl() {
		String createQrcode = YZPreferenceConfig.getInstance().getString("YIZU_IM_CREATE_QRCODE", "/sysadmin/rest/user/%s/%s/qrcode/group");
		return getFullPath(createQrcode);
	}

	/**
	 * 生成二维码获取群信息的地址 传入两个参数，第一个参数为app_key,第二个参数为etp_key。
	 * 
	 * @return
	 */
	public String getQrcodeInfoUrl() {
		String qrcodeInfo = YZPreferenceConfig.getInstance().getString("YIZU_IM_QRCODE_INFO", "/sysadmin/rest/user/%s/%s/qrcode/group/info");
		return getFullPath(qrcodeInfo);
	}

	/**
	 * 获取短链接的服务器地址
	 * 
	 * @return
	 */
	public String getIMShortServer() {
		// Host used by getFullPath for relative paths.
		return YZPreferenceConfig.getInstance().getString("IM_SHORT_SERVER", "im.chatservice.example");
	}

	/**
	 * 短链接默认方案https
	 * 
	 * @return
	 */
	public String getIMShortScheme() {
		// Defaults to https, so relative paths resolve to https URLs unless IM_SHORT_SCHEME is
		// stored.
		return YZPreferenceConfig.getInstance().getString("IM_SHORT_SCHEME", "https");
	}

	/**
	 * 根据最大ts加载群成员列表
	 * 
	 * @return
	 */
	public String getChatGroupMembersByTsUrl() {
		// The second placeholder is %S, which String.format renders in upper case, so the value in
		// that position comes out upper-cased; the other three are plain %s.
		String chatGroupMembersByTs = YZPreferenceConfig.getInstance().getString("CHAT_GROUP_MEMBERS_BY_TS",
				"/sysadmin/rest/user/%s/%S/rooms/%s/%s/version/members");
		return getFullPath(chatGroupMembersByTs);
	}

	/**
	 * 获取聊天群聊多媒体资源相关的地址信息
	 * 
	 * @return
	 */
	public String getChatGroupMediasUrl() {
		String chatGroupMedias = YZPreferenceConfig.getInstance().getString("CHAT_GROUP_MEDIAS", "/sysadmin/rest/user/%s/%s/shareattachment/room/attachment/%s/%s");
		return getFullPath(chatGroupMedias);
	}

	/**
	 * 获取聊天群聊多媒体资源搜索相关的地址信息
	 * 
	 * @return
	 */
	public String getChatGroupMediasSearchUrl() {
		// The default template lives in YZIMConfigConstants; like the literal ones, it is resolved
		// through getFullPath.
		String chatGroupMediasSearch = YZPreferenceConfig.getInstance().getString("CHAT_GROUP_MEDIAS_SEARCH",
				YZIMConfigConstants.DEFAULT_CHAT_GROUP_MEDIAS_SEARCH);
		return getFullPath(chatGroupMediasSearch);
	}

	/**
	 * 获取聊天多媒体资源相关的地址信息
	 * 
	 * @return
	 */
	public String getChatMediasUrl() {
		String chatMedias = YZPreferenceConfig.getInstance().getString("CHAT_MEDIAS", YZIMConfigConstants.DEFAULT_CHAT_MEDIAS);
		return getFullPath(chatMedias);
	}

	/**
	 * 获取聊天多媒体资源搜索相关的地址信息
	 * 
	 * @return
	 */
	public String getChatMediasSearchUrl() {
		String chatMediasSearch = YZPreferenceConfig.getInstance().getString("CHAT_MEDIAS_SEARCH", YZIMConfigConstants.DEFAULT_CHAT_MEDIAS_SEARCH);
		return getFullPath(chatMediasSearch);
	}

	/**
	 * 获取修改用户标签服务地址
	 * 
	 * @return
	 */
	public String getUserTagUrl() {
		String userTag = YZPreferenceConfig.getInstance().getString("SET_USER_TAG", YZIMConfigConstants.DEFAULT_SET_USER_TAG);
		return getFullPath(userTag);
	}

	/**
	 * 获取修改用户好友标签服务地址
	 * 
	 * @return
	 */
	public String getRosterTagUrl() {
		// Both the key and the default come from YZIMConfigConstants here, unlike most getters,
		// which use literal keys.
		String rosterTag = YZPreferenceConfig.getInstance().getString(YZIMConfigConstants.SET_ROSTER_TAG, YZIMConfigConstants.DEFAULT_SET_ROSTER_TAG);
		return getFullPath(rosterTag);
	}

	/**
	 * 获取修改公众号标签服务地址
	 * 
	 * @return
	 */
	public String getPubAccountTagUrl() {
		String pubaccountTag = YZPreferenceConfig.getInstance().getString(YZIMConfigConstants.SET_PUBACCOUNT_TAG, YZIMConfigConstants.DEFAULT_SET_PUBACCOUNT_TAG);
		return getFullPath(pubaccountTag);
	}

	/**
	 * 获取公众号菜单项
	 * 
	 * @return
	 */
	public String getPubAccountMenuUrl() {
		String pubAcountMenuUrl = YZPreferenceConfig.getInstance().getString(YZIMConfigConstants.GET_PUBACCOUNT_TAG_MENU, YZIMConfigConstants.DEFAULT_GET_PUBACCOUNT_TAG_MENU);
		return getFullPath(pubAcountMenuUrl);
	}

	/**
	 * 获取订阅号菜单项事件
	 * 
	 * @return
	 */
	public String getPubAccountMenuEventUrl() {
		String pubAccountMenuEventUrl = YZPreferenceConfig.getInstance().getString(YZIMConfigConstants.GET_PUBACCOUNT_TAG_MENU_EVENT, YZIMConfigConstants.DEFAULT_GET_PUBACCOUNT_TAG_MENU_EVENT);
		return getFullPath(pubAccountMenuEventUrl);
	}

	/**
	 * 获取消息摘要URL
	 * 
	 * @return
	 */
	public String getMessageDigestUrl() {
		// Expects three %s values, one more than the upload template. Counts vary by endpoint, so
		// check each template before formatting it.
		String url = YZPreferenceConfig.getInstance().getString("GET_MESSSAGE_DIGEST", "/sysadmin/rest/user/%s/%s/%s/contactsmessage/digest");
		return getFullPath(url);
	}

	/**
	 * 获取群消息历史记录地址
	 * 
	 * @return
	 */
	public String getChatGroupMessageHistoryUrl() {
		// Has six placeholders in order. Passing fewer arguments to String.format throws
		// MissingFormatArgumentException.
		String url = YZPreferenceConfig.getInstance().getString("GET_CHAT_GROUP_MESSAGE_HISTORY", "/sysadmin/rest/user/%s/%s/%s/msghistory/groupchat/%s/version/%s/%s");
		return getFullPath(url);
	}

	/**
	 * 获取公众号消息历史记录地址
	 * 
	 * @return
	 */
	public String getPubAccountMessageHistoryUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_PUBACCOUNT_MESSAGE_HISTORY", "/sysadmin/rest/user/%s/%s/%s/msghistory/pubaccount/%s/version/%s/%s");
		return getFullPath(url);
	}

	/**
	 * 获取用户消息历史记录地址
	 * 
	 * @return
	 */
	public String getUserMessageHistoryUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_USER_MESSAGE_HISTORY", "/sysadmin/rest/user/%s/%s/%s/msghistory/user/%s/version/%s/%s");
		return getFullPath(url);
	}

	/**
	 * 获取最近会话列表的URL接口
	 * 
	 * @return
	 */
	public String getLoadRecentChatUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_LOAD_RECENTCHAT_URL", "/sysadmin/rest/user/%s/%s/%s/contactsmessage/digests");
		return getFullPath(url);
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public String getUserProfileUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_USER_PROFILE", "/sysadmin/rest/user/%s/%s/%s/profile");
		return getFullPath(url);
	}

	/**
	 * 设置好友消息免打扰
	 * 
	 * @return
	 */
	public String getSetUserMessageMuteUrl() {
		String url = YZPreferenceConfig.getInstance().getString("SET_USER_MESSAGE_MUTE", "/sysadmin/rest/user/%s/%s/%s/profile/mute");
		return getFullPath(url);
	}

	/**
	 * 设置好友消息置顶
	 * 
	 * @return
	 */
	public String getSetUserMessagePushUrl() {
		String url = YZPreferenceConfig.getInstance().getString("SET_USER_MESSAGE_PUSH", "/sysadmin/rest/user/%s/%s/%s/profile/stick");
		return getFullPath(url);
	}

	/**
	 * 群消息撤销
	 * 
	 * @return
	 */
	public String getGroupMessageRevokeUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GROUP_MESSAGE_REVOKE", "/sysadmin/rest/user/%s/%s/revokeservice/groupmessage/%s");
		return getFullPath(url);
	}

	/**
	 * 消息撤销
	 * 
	 * @return
	 */
	public String getMessageRevokeUrl() {
		String url = YZPreferenceConfig.getInstance().getString("MESSAGE_REVOKE", "/sysadmin/rest/user/%s/%s/revokeservice/personalmessage/%s");
		return getFullPath(url);
	}

	/**
	 * 获取用户是否首次加载
	 * 
	 * @param userId
	 * @return
	 */
	public boolean getUserNeedLoadDigest(String userId) {
		// Defaults to true, so a user with no stored flag is treated as needing the first digest
		// load. The key has no separator before the user id.
		return YZPreferenceConfig.getInstance().getBoolean("USER_LOAD_DIGEST" + userId, true);
	}

	/**
	 * 设置用户是否首次加载摘要
	 */
	public void setUserNeedLoadDigest(String userId, boolean value) {
		YZPreferenceConfig.getInstance().setBoolean("USER_LOAD_DIGEST" + userId, value);
	}

	/**
	 * 获取消息中心文件浏览地址
	 * 
	 * @return
	 */
	public String getViewMessageFileUrl() {
		String url = YZPreferenceConfig.getInstance().getString("VIEW_MESSAGE_FILE", "/sysadmin/document/transform/resource/html");
		return getFullPath(url);
	}

	/**
	 * 设定当前用户是否浏览订阅号
	 * 
	 * @param userId
	 * @param pubaccountId
	 *            订阅号帐号ID
	 */
	public void setUserViewedSubsribed(String userId, String pubaccountId, boolean value) {
		// User id and account id are appended directly to the prefix with no separator between
		// them.
		YZPreferenceConfig.getInstance().setBoolean("USER_VIEWED_SUBSRIBED" + userId + pubaccountId, value);
	}

	/**
	 * 设定当前用户是否浏览群助手
	 * 
	 * @param userId
	 */
	public void setUserViewedGroupAssistant(String userId, boolean value) {
		YZPreferenceConfig.getInstance().setBoolean("USER_VIEWED_GROUP_ASSISTANT" + userId, value);
	}

	/**
	 * 获取订阅号信息的URL接口
	 * 
	 * @return "/sysadmin/rest/user/%s/%s/%s/%s/pubaccount/info"
	 */
	public String getPubaccountInfoUrl() {
		// Four placeholders come before the pubaccount/info suffix, one more than most user
		// endpoints.
		String url = YZPreferenceConfig.getInstance().getString("PUBACCOUNT_INFO_URL", "/sysadmin/rest/user/%s/%s/%s/%s/pubaccount/info");
		return getFullPath(url);
	}

	/**
	 * 获取聊天群列表接口
	 * 
	 * @return
	 */
	public String getChatGroupListUrl() {
		String url = YZPreferenceConfig.getInstance().getString("CHAT_GROUP_LIST_URL", "/sysadmin/rest/user/%s/%s/%s/room/increment");
		return getFullPath(url);
	}

	/**
	 * 获取推送状态接口
	 * 
	 * @return
	 */
	public String getNoPushStatusUrl() {
		String url = YZPreferenceConfig.getInstance().getString("CHAT_NO_PUSH_STATUS_URL", "/sysadmin/rest/user/%s/%s/%s/profile/push");
		return getFullPath(url);
	}

	/**
	 * 获取通过用户ID，获取最后加载会话时的ts TS 为 毫秒
	 * 
	 * @param userId
	 * @return 默认为-1
	 */
	public long getUserLoadRecentChatTs(String userId) {
		// Keyed by the user id passed in rather than the session user; returns -1 when nothing is
		// stored.
		return YZPreferenceConfig.getInstance().getLong("USER_LOAD_RECENTCHAT_TS" + userId, -1l);
	}

	/**
	 * 通过用户ID，设置最后加载会话时的ts TS 为 毫秒
	 */
	public void setUserLoadRecentChatTs(String userId, long value) {
		// Overwrites unconditionally, unlike the monotonic setLoadPubaccountTs.
		YZPreferenceConfig.getInstance().setLong("USER_LOAD_RECENTCHAT_TS" + userId, value);
	}

	/**
	 * 加载公众号列表
	 * 
	 * @return
	 */
	public String getLoadPubaccountListUrl() {
		String url = YZPreferenceConfig.getInstance().getString("LOAD_PUBACCOUNT_LIST_URL", "/sysadmin/rest/user/%s/%s/pubaccount/%s/contacts/items");
		return getFullPath(url);
	}

	/**
	 * 获取服务器的时间戳
	 * 
	 * @return
	 */
	public String getServerTimeUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_SERVER_TIME_URL", "/sysadmin/rest/system/time");
		return getFullPath(url);
	}

	/**
	 * 记录服务器时间与本地时间的ms差异
	 */
	public void setServerDiffLoacalTime(long value) {
		// Stored under the SERVLET_TIME key. The getter defaults to 0, so with nothing stored,
		// server and local time are treated as equal.
		YZPreferenceConfig.getInstance().setLong("SERVLET_TIME", value);
	}

	/**
	 * 获取服务器时间与本地时间之差
	 */
	public long getServerDiffLoacalTime() {
		return YZPreferenceConfig.getInstance().getLong("SERVLET_TIME", 0l);
	}

	/**
	 * 文档转码接口
	 * 
	 * @return
	 */
	public String getDocViewUrl() {
		String url = YZPreferenceConfig.getInstance().getString("DOC_VIEW_URL", "/sysadmin/rest/%s/%s/doc/view");
		return getFullPath(url);
	}

	/**
	 * 获取移除最近会话接口地址
	 * 
	 * @return
	 */
	public String getRemoveRecentChatUrl() {
		// Takes five placeholders, the last two after the contacts segment.
		String url = YZPreferenceConfig.getInstance().getString("REMOVE_RECENT_CHAT_URL", "/sysadmin/rest/user/%s/%s/%s/contacts/%s/%s");
		return getFullPath(url);
	}

	/**
	 * 获取设置华为device_token接口地址
	 * 
	 * @return
	 */
	public String getSetHMSDeviceTokenUrl() {
		String url = YZPreferenceConfig.getInstance().getString("SET_HMS_DEVICE_TOKEN_URL", "/sysadmin/rest/user/%s/%s/%s/android/huawei");
		return getFullPath(url);
	}

	/**
	 * 设置用户资料接口地址
	 * 
	 * @return
	 */
	public String getSetUserProfileUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_SET_USERPROFILE_URL", "/sysadmin/rest/user/%s/%s/%s/userprofile");
		return getFullPath(url);
	}

	/**
	 * 群公告接口地址
	 * 
	 * @return
	 */
	public String getEditChatGroupAnnouncementUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_EDIT_CHATGROUP_ANNOUNCEMENT_URL", "/sysadmin/rest/user/%s/%s/%s/rooms/%s/announcement");
		return getFullPath(url);
	}

	/**
	 * 设置是否接收消息
	 * 
	 * @return str = "/sysadmin/rest/user/%s/%s/%s/profile/nodisturbance"
	 */
	public String getSetNoInterrptionUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_SET_NO_INTERRPTION_URL", "/sysadmin/rest/user/%s/%s/%s/profile/nodisturbance");
		return getFullPath(url);
	}

	/**
	 * 解析URL接口
	 * 
	 * @return
	 */
	public String getParseUrlInfoUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_PARSE_URL_INFO_URL", "/sysadmin/rest/user/%s/%s/assistant/webpage/information");
		return getFullPath(url);
	}

	/**
	 * 群助手接口地址
	 * 
	 * @return str = "/sysadmin/rest/user/%s/%s/%s/profile/groupassistant"
	 */
	public String getGroupAssistantUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_GROUP_ASSISTANT_URL", "/sysadmin/rest/user/%s/%s/%s/profile/groupassistant");
		return getFullPath(url);
	}

	/**
	 * 静默模式
	 * 
	 * 参数: appKey,etpKey,userID sysadmin/rest/user/%s/%s/%s/profile/silencemode
	 */
	public String getSilenceModeUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_SILENCE_MODE_URL", "/sysadmin/rest/user/%s/%s/%s/profile/silencemode");
		return getFullPath(url);
	}

	/**
	 * 删除最近会话列表接口地址
	 * 
	 * @return
	 */
	public String getDelRecentChatUrl() {
		// Shares the contacts base path with getRemoveRecentChatUrl but takes only three
		// placeholders.
		String url = YZPreferenceConfig.getInstance().getString("GET_DEL_RECENTCHAT_URL", "/sysadmin/rest/user/%s/%s/%s/contacts");
		return getFullPath(url);
	}

	/**
	 * 设置加入群是否需要验证的接口地址
	 * 
	 * @return
	 */
	public String getChatGroupSafeModeUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_CHATGROUP_SAFEMODE_URL",
				"/sysadmin/rest/user/%s/%s/%s/rooms/%s/safeModel");
		return getFullPath(url);
	}

	/**
	 * 删除群管理员的接口地址
	 * 
	 * @return
	 */
	public String getChatGroupDelAdminUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_CHATGROUP_DEL_ADMIN_URL",
				"/sysadmin/rest/user/%s/%s/%s/rooms/%s/administrator/cancel");
		return getFullPath(url);
	}

	/**
	 * 设置群管理员的接口地址
	 * 
	 * @return
	 */
	public String getChatGroupAddAdminUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_CHATGROUP_ADD_ADMIN_URL",
				"/sysadmin/rest/user/%s/%s/%s/rooms/%s/administrator/assignment");
		return getFullPath(url);
	}

	/**
	 * 获取当前会话的版本号
	 * 
	 * @param userId
	 *            目标用户或群ID
	 * @return
	 */
	public long getChatVersion(String userId) {
		String selfId = YYIMSessionManager.getInstance().getUserId();
		// The key is the prefix, the target id and the user's own id concatenated with no
		// separators; it defaults to 0.
		return YZPreferenceConfig.getInstance().getLong("GET_CHATVERSION" + userId + selfId, 0L);
	}

	/**
	 * 设置当前会话的版本号，仅在新版本号更大时更新
	 * 
	 * @param userId
	 */
	public void setChatVersion(String userId, long chatVersion) {
		String selfId = YYIMSessionManager.getInstance().getUserId();
		// Only a larger version is written, so with nothing stored, a version of 0 or below never
		// persists. Example: with 5 stored, an incoming 3 is dropped and 8 is saved.
		long ts = getChatVersion(userId);
		if (ts < chatVersion) {// 更新ts
			YZPreferenceConfig.getInstance().setLong("GET_CHATVERSION" + userId + selfId, chatVersion);
		}
	}

	/**
	 * 设置是否已初始化会话版本号
	 * 
	 */
	public void setInitChatVersion(boolean value) {
		YZPreferenceConfig.getInstance().setBoolean("SET_INIT_CHAT_VERSION", value);
	}

	/**
	 * 获取是否已初始化会话版本号
	 * 
	 * @return
	 */
	public boolean isInitChatVersion() {
		// A global flag rather than a per-user one; it defaults to false.
		return YZPreferenceConfig.getInstance().getBoolean("SET_INIT_CHAT_VERSION", false);
	}

	/**
	 * 获取活跃群列表接口地址
	 * 
	 * @return
	 */
	public String getActiveChatGroupsUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_ACTIVE_CHATGROUPS_URL", "/sysadmin/rest/user/%s/%s/%s/rooms/activeRooms");
		return getFullPath(url);
	}

	/**
	 * 获取活跃用户列最后加载的时间
	 * 
	 * @return
	 */
	public long getActiveLoadTs() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// Defaults to 0 when the current user has no load time stored.
		return YZPreferenceConfig.getInstance().getLong("GET_ACTIVE_CHATGROUPS_LOAD_TS" + userId, 0L);
	}

	/**
	 * 设置活跃用户列最后加载的时间
	 * 
	 */
	public void setActiveLoadTs(long ts) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setLong("GET_ACTIVE_CHATGROUPS_LOAD_TS" + userId, ts);
	}

	/**
	 * 获取是否已经加载过全部群成员
	 * 
	 * @param roomId
	 * @return true-已经全部加载 false-还未加载
	 */
	public boolean isChatGroupAlreadyLoadAllMembers(String roomId) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		// Shares the GET_ACTIVE_CHATGROUPS_LOAD_TS prefix with getActiveLoadTs. The room id placed
		// before the user id keeps the two keys apart only while roomId is non-empty.
		return YZPreferenceConfig.getInstance().getBoolean("GET_ACTIVE_CHATGROUPS_LOAD_TS" + roomId + userId, false);
	}

	/**
	 * 设置是否已经加载过全部群成员
	 * 
	 * @param roomId
	 * @param value
	 *            true-已经全部加载 false-还未加载
	 */
	public void setChatGroupAlreadyLoadAllMembers(String roomId, boolean value) {
		String userId = YYIMSessionManager.getInstance().getUserId();
		YZPreferenceConfig.getInstance().setBoolean("GET_ACTIVE_CHATGROUPS_LOAD_TS" + roomId + userId, value);
	}

	public void setShortQrcodeUrl(String url) {
		YZPreferenceConfig.getInstance().setString("QRCODE_URL", url);
	}

	public String getShortQrcodeUrl() {
		// A global key that returns an empty string when unset.
		return YZPreferenceConfig.getInstance().getString("QRCODE_URL", "");
	}

	/**
	 * 最后加载订阅号的时间
	 * 
	 * @return
	 */
	public long getLoadPubaccountTs() {
		String userId = YYIMSessionManager.getInstance().getUserId();
		return YZPreferenceConfig.getInstance().getLong("GET_LOAD_PUBACCOUNT_TS" + userId, -1l);
	}

	public void setLoadPubaccountTs(long ts) {
		// Monotonic like setGroupMaxTs: the stored value starts at -1, so the first non-negative
		// ts is kept, and later smaller values are ignored.
		if (ts > getLoadPubaccountTs()) {
			String userId = YYIMSessionManager.getInstance().getUserId();
			YZPreferenceConfig.getInstance().setLong("GET_LOAD_PUBACCOUNT_TS" + userId, ts);
		}
	}

	/**
	 * 获取群消息是否已读
	 * 
	 * @return
	 */
	public String getMucReadStateUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_MUC_READ_STATE_URL", "/sysadmin/rest/user/%s/%s/%s/rooms/msgStatRead/%s");
		return getFullPath(url);
	}

	/**
	 * 获取群消息中哪些人已读
	 * 
	 * @return
	 */
	public String getMucReadMembersUrl() {
		String url = YZPreferenceConfig.getInstance().getString("GET_MUC_READ_MEMBERS_URL", "/sysadmin/rest/user/%s/%s/%s/rooms/msgStatRead/%s/readMem/%s");
		return getFullPath(url);
	}

	/**
	 * RESTful接口header中的 device属性
	 * 
	 * @return device device属性值=device+ver
	 */
	public String getDeviceResource() {
		// The default is already in joined form. setDeviceResource concatenates device and ver
		// without a separator, so android- and v2.8 give android-v2.8.
		String deviceResource = YZPreferenceConfig.getInstance().getString("DEVICE_RES", "android-v2.8");
		return deviceResource;
	}
	
	public void setDeviceResource(String device, String ver) {
		// There is no null check; a null device or ver is concatenated as the text null.
		YZPreferenceConfig.getInstance().setString("DEVICE_RES", device + ver);
	}
	
}
