/*
 * Numeric error codes carried as YYIMException's errno, grouped by range: 0 for unknown, 1xxx for
 * messaging, contacts and recent chats, 2xxx for HTTP and file transfer, 3xxx for meeting, mute
 * and QR code operations, 4xxx for authorization, login, token and connection, 5xxx for chat
 * groups, 7xxx for public accounts and 9xxx for user settings, plus the five-digit 40312.
 * YYIMException implements this interface, so it and its subclasses can name these codes
 * unqualified.
 */
package com.lantano.sns.im.exception;

/**
 * Interface fields are implicitly public static final compile-time constants. Their values are
 * copied into calling classes when those are compiled, so changing a number here only takes effect
 * after those callers are recompiled.
 */
public interface YYIMErrorConsts {
    /**未知异常*/
    int EXCEPTION_UNKNOWN = 0;

    /**http连接失败*/
    int EXCEPTION_NORESPONSE = 2000;

    /**上传文件失败*/
    int ERROR_UPLOAD_FILE = 2001;

    /**下载文件失败*/
    int ERROR_DOWNLOAD_FILE = 2002;

    /**消息发送失败*/
    int EXCEPTION_SENDING_MESSAGE = 1001;

    /**语音时间太短*/
    int ERROR_AUDIO_TO_SHORT = 1002;

    /**获取联系人数据失败*/
    int EXCEPTION_LOAD_USER = 1005;

    /**更新好友出错*/
    int EXCEPTION_UPDATE_USER = 1006;

    /**删除好友出错*/
    int EXCEPTION_REMOVE_ROSTER = 1007;

    /**消息为空*/
    int EXCEPTION_EMPTY_INPUT = 1008;

    /**搜索好友失败*/
    int EXCEPTION_SEARCH_ROSTER = 1009;

    /**搜索结果为空*/
    int EXCEPTION_SEARCH_EMPTY = 1010;

    /**获取消息摘要失败*/
    int ERROR_GET_MESSAGE_DIGEST = 1011;

    /**加载离线消息失败*/
    int ERROR_LOAD_OFFLINE_MESSAGE = 1012;

    /**发送已读回执失败*/
    int ERROR_SEND_MESSAGE_ACK = 1013;

    /**加载群聊消息失败*/
    int ERROR_CHAT_GROUP_HISTROY_MESSAGE = 1014;

    /**群聊消息撤回失败*/
    int ERROR_GROUP_MESSAGE_REVOKE = 1015;

    /**消息撤回失败*/
    int ERROR_MESSAGE_REVOKE = 1016;

    /**最近聊天列表加载失败*/
    int ERROR_LOAD_RECENTCHAT = 1017;

    /**获取不到消息推送*/
    int ERROR_NO_PUSH_MESSGAE = 1018;

    /**获取场景信息失败*/
    int ERROR_GET_SENCE_INFP = 1019;

    /**
     * Chat-group codes span 5001 to 5016 but are not listed in numeric order; for example, 5006
     * and 5007 appear after 5010. Scan the whole block before taking a number for a new code.
     */
    int EXCEPTION_CREATING_CHATGROUP = 5001;
    int EXCEPTION_LEAVE_CHATGROUP = 5002;
    int EXCEPTION_RENAME_CHATGROUP = 5003;
    int EXCEPTION_SEARCH_CHAT_GROUP = 5004;
    int EXCEPTION_INVITE_REPEAT = 5005;
    int EXCEPTION_INVITE_LIMIT = 5005;
    int EXCEPTION_COLLECT_CHATGROUP = 5008;
    int EXCEPTION_REMOVE_COLLECT_CHATGROUP = 5009;
    int EXCEPTION_JOIN_CHATGROUP_LIMIT = 5010;
    int EXCEPTION_INVITE_USER = 5006;
    int EXCEPTION_KICK_MEMBER = 5007;
    /**
     * These codes cover dismissing a group and getting members by TS. They also cover fetching or
     * searching media, first for groups (5013, 5014) and then for single chats (5015, 5016).
     */
    int ERROR_CHAT_GROUP_DISMISS = 5011;
    int ERROR_CHAT_GROUP_GET_MEMBERS_BY_TS = 5012;
    int ERROR_CHAT_GROUP_GET_MEDIA = 5013;
    int ERROR_CHAT_GROUP_GET_MEDIA_SEARCH = 5014;
    int ERROR_CHAT_GET_MEDIA = 5015;
    int ERROR_CHAT_GET_MEDIA_SEARCH = 5016;

    /**用户修改密码时发生错误*/
    int EXCEPTION_MODIFY_PASSWORD_USER = 9001;

    /**请重新获取验证码*/
    int EXCEPTION_MODIFY_PASSWORD_TOKEN = 9002;

    /**验证码错误*/
    int EXCEPTION_MODIFY_PASSWORD_SERVER = 9003;

    /**设置联系人标签失败*/
    int ERROR_SET_USER_TAG = 9004;

    /**删除联系人标签失败*/
    int ERROR_DEL_USER_TAG = 9005;

    /**设置黑名单标签失败*/
    int ERROR_SET_ROSTER_TAG = 9006;

    /**删除黑名单标签失败*/
    int ERROR_DEL_ROSTER_TAG = 9007;

    /**获取用户信息失败*/
    int ERROR_GET_USER_PROFILE = 9008;

    /**设置免打扰失败*/
    int ERROR_SET_USER_MUTE = 9009;

    /**设置消息推送状态失败*/
    int ERROR_SET_USER_PUSH = 9010;

    /**删除公众号失败*/
    int EXCEPTION_REMOVE_PUBACCOUNT = 7001;

    /**设置公众号标签失败*/
    int ERROR_SET_PUBACCOUNT_TAG = 7002;

    /**删除公众号标签失败*/
    int ERROR_DEL_PUBACCOUNT_TAG = 7003;

    /**加载公众号菜单失败*/
    int ERROR_GET_PUBACCOUNT_MENU = 7004;

    /**请勿重复加载菜单*/
    int ERROR_GET_PUBACCOUNT_MENU_REPEAT = 7005;

    /**公众号菜单不包含此事件*/
    int ERROR_GET_PUBACCOUNT_MENU_EVENT = 7006;

    /**加载公众号信息失败*/
    int ERROR_GET_PUBACCOUNT_DETAIL_INFO = 7007;

    /**订阅公众号失败*/
    int ERROR_SUBSCRIBE_PUBACCOUNT = 7008;

    /**加载公众号列表失败*/
    int ERROR_GET_PUBACCOUNT_INFO_ERROR = 7009;

    /**登录失败异常*/
    int ERROR_LOGIN_EXCEPTION = 4002;

    /**拉取token失败异常*/
    int ERROR_GET_TOKEN_EXCEPTION = 4003;

    /**网络连接异常*/
    int ERROR_CONNECT_ERROR = 4004;

    /**无权限*/
    int ERROR_AUTHORIZATION = 4001;

    /**公众号已停用*/
    int ERROR_PUBACC_CLOSED = 40312;

    /**修改发言人失败*/
    int ERROR_ROLE_CONVERSION = 3009;

    /**全体禁言时禁止被动开启视频或语音*/
    int ERROR_MUTE_ALL = 3008;

    /**开启或关闭全员禁言失败*/
    int ERROR_MUTE = 3007;

    /**请直接引导用户长按二维码识别*/
    int ERROR_CREATE_QRCODE = 3010;

    /**识别二维码失败*/
    int ERROR_SCAN_QRCODE = 3011;

    /**非法操作，二维码不是此应用产生*/
    int ERROR_NOT_IN_APP_QRCODE = 3012;

    /**踢出成员失败*/
    int ERROR_KICK_MEMBER = 3013;

    /**关闭失败*/
    int ERROR_CLOSE_MICROPHONE = 3014;

    /**关闭失败*/
    int ERROR_CLOSE_VIDEO = 3015;

    /**二维码扫描结果信息获取失败*/
    int ERROR_CREATE_GET_QRINFO_UNEXIST = 3210;

    /**二维码已失效*/
    int ERROR_CREATE_GET_QRINFO_EXPIRED = 3110;

    /**您已在群组中*/
    int ERROR_CREATE_GET_QRINFO_CRAETOR_EXIST = 3211;

    /**群组成员已超过群组上限*/
    int ERROR_CREATE_GET_QRINFO_MAX_GROUP_NUM = 3212;

    /**面对面群位置信息获取失败*/
    int ERROR_JOIN_FACE_TO_FACE_GROUP = 3034;

    /**该群权限未开启*/
    int ERROR_NET_MEETING_NOAUTH = 3021;

    /**该账号权限未开启*/
    int ERROR_SINGLE_NET_MEETING_NOAUTH = 3022;

    /**已经在会议中了*/
    int ERROR_NET_MEETING_LOCKED = 3023;

}
