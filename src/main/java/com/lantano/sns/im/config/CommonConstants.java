/*
 * Holds shared constants: a GIF download size limit, the default group message pull count,
 * resource codes for each client platform, broadcast action names, metadata keys, and reserved IDs
 * and prefixes. Most broadcast actions are built by adding a suffix to JUMPHelper.getPreTag().
 * That prefix is read once, when the class initializes, so these values keep whatever prefix was
 * in effect at that moment.
 */
package com.lantano.sns.im.config;

import com.lantano.sns.im.util.JUMPHelper;

/**
 * 常量类
 *
 */
public class CommonConstants {
    /**
     * 512 * 1000 = 512,000, a decimal multiple, not 512 * 1024 = 524,288.
     */
    public static final long GIF_DOWNLOAD_LIMIT_SIZE = 512 * 1000; // GIF图片下载方式的大小限制值
    public static final long CHATGROUP_INIT_PULL_NUM = 60; // 群信息默认拉取消息数
    // 版本相关常量
    public final static String RES_VERSION_UAP = "-v3.0"; // 版本名称常量
    public final static String ANDROID_RES_VERSION = "android-v2.8"; // 版本名称常量
    public final static String ANDROID_RES = "android"; // 移动领域code
    public final static String OLD_DESK_RES = "desktop"; // 旧的桌面领域code
    public final static String DESK_RES = "pc"; // 桌面领域code
    public final static String IOS_RES = "ios"; // iOS领域code
    public final static String WEB_RES = "web"; // web领域code
    // 广播Action相关常量
    public final static String CONNECTION_CONFLICT = JUMPHelper.getPreTag() + "IMJUMP_CONNECTION_CONFLICT";// 连接冲突广播
	public final static String JUMP_WILL_CONNECT = JUMPHelper.getPreTag() + "IMJUMP_WILL_CONNECT";// jump将要连接的广播
	public final static String JUMP_CONNECTED = JUMPHelper.getPreTag() + "IMJUMP_CONNECTED";// jump连接成功的广播
	public final static String JUMP_AUTHED = JUMPHelper.getPreTag() + "IMJUMP_AUTHED";// jump已登录的广播
	public final static String JUMP_DISCONNECT = JUMPHelper.getPreTag()
			+ "IMJUMP_DISCONNECT";// jump连接断开连接的广播
	public final static String JUMP_LOADDATA_START = JUMPHelper.getPreTag()
			+ "IMJUMP_LOADDATA_START";//jump加载消息开始
	public final static String JUMP_LOADDATA_END = JUMPHelper.getPreTag()
			+ "IMJUMP_LOADDATA_END";//jump加载消息结束
	public final static String JUMP_CHECK_VERSION = JUMPHelper.getPreTag()
			+ "IMJUMP_CHECK_VERSION";//检测版本信息
	
	public final static String CONNECTION_KICK_OUT=JUMPHelper.getPreTag() + "IMJUMP_KICK_OUT";//被T掉
	public final static String CONNECTION_PASSWORD_UPDATE = JUMPHelper.getPreTag() + "IMJUMP_PASSWORD_UPDATE";//密码修改的广播
    public final static String YIZU_APPID = "com.lantano.sns.im.appid"; // APPID的代码
    public final static String YIZU_ETPID = "com.lantano.sns.im.etpid"; // 企业ID代码
    public static final String CACHE_COMMON = "common"; // 缓存常量
    public static final String ID_SYSTEM_MESSAGE = "IM"; // 系统消息ID
    public static final String ID_MULTI_SYSTEM_MESSAGE = "admin"; // 多人系统消息ID
    public static final String MSG_ACCOUNT_TAG = "msgaccount"; // 会话账号标签
    public static final String APP_ACCOUNT_TAG = "appaccount"; // APP号标签
    public static final String CHATGROUP_DOMAIN_PREFIX = "conference"; // 群组聊天域名的前缀
    public static final String PUB_ACCOUNT_PREFIX = "pubaccount"; // 公众号前缀
    public static final String SYSTEM_MESSAGE = "系统消息"; // 系统消息
    public static final String AT_ALL = "im_atall"; // at通知
    public static final String ID_ANONYMOUS_RES = "ANONYMOUS"; // 匿名用户的领域
    /**
     * Ends with "/" plus the same value as ID_ANONYMOUS_RES, so the resource part matches that
     * constant.
     */
    public static final String ID_ANONYMOUS_USER = "anonymousUserId/ANONYMOUS"; // 匿名用户名称
    public static final String OWN_MESSAGE = "我的电脑"; // 我的电脑
    /**
     * Unlike the JUMP actions above, this action has no getPreTag() prefix, so it is the same
     * fixed string everywhere.
     */
    public static final String CONNECTION_DEAMON_ALARM = "YYIM_JUMP_CONNECTION_DEAMON_ALARM";//重连守护Alarm Action
    public static final int DEAMON_CONNECT_ID = 1;//重连ID
}
