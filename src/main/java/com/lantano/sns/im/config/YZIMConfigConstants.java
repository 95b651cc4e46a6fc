/*
 * Holds the string keys under which IM settings are stored and looked up, plus default values and
 * REST path templates for those settings. No code runs here: other classes read these static
 * fields, use the key constants as lookup names, and fill the templates' %s slots with
 * String.format. Arguments must be given in the order the slots appear. Most keys have a value
 * equal to their own field name, but a few do not. Code that writes an entry under a literal name
 * instead of going through the constant will therefore miss those entries.
 */
package com.lantano.sns.im.config;

/**
 * Class containing the keys to look up configuration settings.
 */
public class YZIMConfigConstants {

    /**
     * The final String keys are compile-time constants, so the compiler copies each value into
     * every class that uses it. Changing a value reaches those classes only after they are
     * recompiled as well.
     */
    public static final String USER_ID = "USER_ID";
    public static final String TOKEN = "TOKEN";
    public static final String EXPIRATION = "EXPIRATION";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String DEVICE_RES= "DEVICE_RES";
    public static final String APP_KEY = "APP_KEY";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String CUSTOM_APPKEY = "CUSTOM_APPKEY";
    public static final String CUSTOM_ETPKEY = "CUSTOM_ETPKEY";
    public static final String TOKEN_LOADED_IN_CUSTOMER = "TOKEN_LOADED_IN_CUSTOMER";

    /**
     * The ports for these connection keys have defaults further down. There, the plain IM port
     * default is a String while the SSL and servlet port defaults are ints, so the two kinds need
     * different handling when read.
     */
    public static final String IM_SERVER = "IM_SERVER";
    public static final String IM_SERVER_PORT = "IM_SERVER_PORT";
    public static final String IM_SSL_SERVER_PORT = "IM_SSL_SERVER_PORT";
    public static final String IS_SSL_CONNECT = "IS_SSL_CONNECT";
    public static final String IM_SERVER_NAME = "IM_SERVER_NAME";
    public static final String IM_SHORT_SERVER = "IM_SHORT_SERVER";
    public static final String IM_SHORT_SCHEME = "IM_SHORT_SCHEME";
    public static final String SERVLET_TIME = "SERVLET_TIME";
    public static final String SERVLET_PORT = "SERVLET_PORT";
    public static final String SSL_SERVLET_PORT = "SSL_SERVLET_PORT";
    public static final String IS_TRAFFIC_ON = "IS_TRAFFIC_ON";

    public static final String AUTO_ACCEPT_ROSTER = "AUTO_ACCEPT_ROSTER";
    public static final String AUTO_REFUSE_ROSTER = "AUTO_REFUSE_ROSTER";
    public static final String USER_LOADED_IN_CUSTOMER = "USER_LOADED_IN_CUSTOMER";
    public static final String ROSTER_LOADED_IN_CUSTOMER = "ROSTER_LOADED_IN_CUSTOMER";
    public static final String MEMBER_LOADED_IN_CUSTOMER = "MEMBER_LOADED_IN_CUSTOMER";
    public static final String CHATGROUP_LOADED_IN_CUSTOMER = "CHATGROUP_LOADED_IN_CUSTOMER";
    public static final String CHATGROUP_DOMAIN_PREFIX = "CHATGROUP_DOMAIN_PREFIX";
    public static final String CHATGROUP_MSG_REMIND = "CHATGROUP_MSG_REMIND";
    public static final String CHATGROUP_SHOW_NAME = "CHATGROUP_SHOW_NAME";
    public static final String GET_CHATVERSION = "GET_CHATVERSION";
    public static final String GET_EDIT_CHATGROUP_ANNOUNCEMENT_URL="GET_EDIT_CHATGROUP_ANNOUNCEMENT_URL";
    public static final String GET_CHATGROUP_DEL_ADMIN_URL="GET_CHATGROUP_DEL_ADMIN_URL";
    public static final String GET_CHATGROUP_ADD_ADMIN_URL="GET_CHATGROUP_ADD_ADMIN_URL";
    public static final String GET_CHATGROUP_SAFEMODE_URL="GET_CHATGROUP_SAFEMODE_URL";
    public static final String SET_INIT_CHAT_VERSION = "SET_INIT_CHAT_VERSION";
    public static final String SET_HMS_DEVICE_TOKEN_URL = "SET_HMS_DEVICE_TOKEN_URL";
    public static final String ONE_WAY_RELATIONSHIP = "ONE_WAY_RELATIONSHIP";
    public static final String VIEW_MESSAGE_FILE = "VIEW_MESSAGE_FILE";
    public static final String MESSAGE_VERSION = "MESSAGE_VERSION";
    /**
     * The stored value ends in a 2 and does not match the field name. An entry written under the
     * literal text YIZU_IM_GROUP_MAX_TS is therefore a different entry from the one this key
     * reads.
     */
    public static final String YIZU_IM_GROUP_MAX_TS = "YIZU_IM_GROUP_MAX_TS2";
    public static final String NEWMSG_PREVIEW = "NEWMSG_PREVIEW";// Whether to show preview info
    public static final String NEWMSG_REMIND = "NEWMSG_REMIND";// Whether to set message reminder
    public static final String NEWMSG_NO_PUSH = "NEWMSG_NO_PUSH";// Whether to set message don't push
    public static final String NEWMSG_VIBRATION = "NEWMSG_VIBRATION";// Whether to vibrate on new messages

    /**
     * The four hour and minute keys that follow hold the bounds of the no-interruption window as
     * separate numbers. Their defaults near the end describe a window that runs past midnight.
     */
    public static final String NEWMSG_ITERRUPTION = "NEWMSG_ITERRUPTION";// Whether to open message not interrupting
    public static final String NEWMSG_ITERRUPTION_START_TIME_H = "NEWMSG_ITERRUPTION_START_TIME_H";
    public static final String NEWMSG_ITERRUPTION_START_TIME_M = "NEWMSG_ITERRUPTION_START_TIME_M";
    public static final String NEWMSG_ITERRUPTION_END_TIME_H = "NEWMSG_ITERRUPTION_END_TIME_H";
    public static final String NEWMSG_ITERRUPTION_END_TIME_M = "NEWMSG_ITERRUPTION_END_TIME_M";
    /**
     * The value is SETTING_RINGMODE, not the field name, so lookups must go through this constant.
     */
    public static final String NEWMSG_RINGMODE = "SETTING_RINGMODE";//Set the ringtone
    public static final String SILENCE_MODE = "SILENCE_MODE";//静音模式
    public static final String YIZU_IM_LOAD_CHATGROUP_BY_VERSION = "YIZU_IM_LOAD_CHATGROUP_BY_VERSION";
    public static final String ACCOUNT = "ACCOUNT";

    public static final String IS_ANONYMOUS_LOGIN = "IS_ANONYMOUS_LOGIN";

    public static final String USER_VIEWED_SUBSRIBED = "USER_VIEWED_SUBSRIBED";


    public static final String GET_MESSSAGE_DIGEST="GET_MESSSAGE_DIGEST";
    public static final String MESSAGE_VERSION_SERVER="MESSAGE_VERSION_SERVER";
    public static final String GROUP_MESSAGE_VERSION_SERVER="GROUP_MESSAGE_VERSION_SERVER";
    public static final String USER_LOAD_DIGEST="USER_LOAD_DIGEST";
    public static final String GET_USER_MESSAGE_HISTORY="GET_USER_MESSAGE_HISTORY";

    public static final String GET_CHAT_GROUP_MESSAGE_HISTORY="GET_CHAT_GROUP_MESSAGE_HISTORY";

    public static final String USER_VIEWED_GROUP_ASSISTANT="USER_VIEWED_GROUP_ASSISTANT";

    public static final String SET_USER_MESSAGE_PUSH="SET_USER_MESSAGE_PUSH";
    public static final String SET_USER_MESSAGE_MUTE="SET_USER_MESSAGE_MUTE";

    public static final String QRCODE_URL="QRCODE_URL";
    /**
     * This key and the one after it carry a YIZU_IM_ prefix in their values that the field names
     * lack.
     */
    public static final String QRCODE_INFO="YIZU_IM_QRCODE_INFO";
    public static final String CREATE_QRCODE="YIZU_IM_CREATE_QRCODE";
    public static final String SET_USER_TAG="SET_USER_TAG";
    /**
     * Unlike its neighbours, this key is not final. It is not copied into callers at compile time,
     * any code can reassign it at run time, and every later read sees the new value.
     */
    public static String SET_ROSTER_TAG="SET_ROSTER_TAG";

    public static final String GET_GROUP_ASSISTANT_URL="GET_GROUP_ASSISTANT_URL";

    public static final String GET_DEL_RECENTCHAT_URL="GET_DEL_RECENTCHAT_URL";
    public static final String GET_SET_NO_INTERRPTION_URL="GET_SET_NO_INTERRPTION_URL";
    public static final String GET_SET_USERPROFILE_URL="GET_SET_USERPROFILE_URL";

    public static final String GET_USER_PROFILE="GET_USER_PROFILE";
    public static final String GET_ACTIVE_CHATGROUPS_LOAD_TS="GET_ACTIVE_CHATGROUPS_LOAD_TS";
    public static final String GET_LOAD_PUBACCOUNT_TS="GET_LOAD_PUBACCOUNT_TS";
    public static final String GET_ACTIVE_CHATGROUPS_URL="GET_ACTIVE_CHATGROUPS_URL";
    public static final String USER_LOAD_RECENTCHAT_TS="USER_LOAD_RECENTCHAT_TS";
    public static final String GET_LOAD_RECENTCHAT_URL="GET_LOAD_RECENTCHAT_URL";

    public static final String GET_SERVER_TIME_URL="GET_SERVER_TIME_URL";

    public static final String GET_SILENCE_MODE_URL="GET_SILENCE_MODE_URL";

    public static final String GET_ONLINE_CLIENT_LIST_URL="GET_ONLINE_CLIENT_LIST_URL";

    public static final String GET_KICK_ONLINE_CLIENT_URL="GET_KICK_ONLINE_CLIENT_URL";

    //Online group member reading states
    public static final String GET_MUC_READ_STATE_URL="GET_MUC_READ_STATE_URL";
    //Get online group members read state
    public static final String GET_MUC_READ_MEMBERS_URL="GET_MUC_READ_MEMBERS_URL";
    //Get public account list
    public static final String LOAD_PUBACCOUNT_LIST_URL="LOAD_PUBACCOUNT_LIST_URL";
    //获取公众号详情
    public static final String PUBACCOUNT_INFO_URL="PUBACCOUNT_INFO_URL";
    //解析URL信息
    public static final String GET_PARSE_URL_INFO_URL="GET_PARSE_URL_INFO_URL";
    //撤销个人消息
    public static final String MESSAGE_REVOKE="MESSAGE_REVOKE";
    //撤销群消息
    public static final String GROUP_MESSAGE_REVOKE="GROUP_MESSAGE_REVOKE";

    /**
     * These file-service keys have defaults below. All of those defaults are paths beginning with
     * / except the download default, which begins with a host name.
     */
    public static final String MODIFY_PASSWORD_SERVLET="MODIFY_PASSWORD_SERVLET";
    public static final String FILE_SERVER="FILE_SERVER";
    public static final String UPLOAD_FILE_SERVER="UPLOAD_FILE_SERVER";
    public static final String DOWNLOAD_FILE_SERVER="DOWNLOAD_FILE_SERVER";
    public static final String GET_PUBACCOUNT_MESSAGE_HISTORY="GET_PUBACCOUNT_MESSAGE_HISTORY";

    //设置公众号标签
    public static String SET_PUBACCOUNT_TAG="SET_PUBACCOUNT_TAG";

    //获取公众号菜单
    public static String GET_PUBACCOUNT_TAG_MENU="GET_PUBACCOUNT_TAG_MENU";

    //公众号菜单事件
    public static String GET_PUBACCOUNT_TAG_MENU_EVENT="GET_PUBACCOUNT_TAG_MENU_EVENT";


    //资源库分享
    //个人资源库
    public static final String CHAT_MEDIAS="CHAT_MEDIAS";
    //群资源库
    public static final String CHAT_GROUP_MEDIAS="CHAT_GROUP_MEDIAS";
    //群资源库搜索
    public static final String CHAT_GROUP_MEDIAS_SEARCH="CHAT_GROUP_MEDIAS_SEARCH";
    //个人资源库搜索
    public static final String CHAT_MEDIAS_SEARCH="CHAT_MEDIAS_SEARCH";
    //查询推送状态
    public static final String CHAT_NO_PUSH_STATUS_URL="CHAT_NO_PUSH_STATUS_URL";

    //群列表
    public static final String CHAT_GROUP_LIST_URL="CHAT_GROUP_LIST_URL";

    public static final String CHAT_GROUP_MEMBERS_BY_TS="CHAT_GROUP_MEMBERS_BY_TS";

    public static final String DOC_VIEW_URL="DOC_VIEW_URL";


    //移除最近联系人
    public static final String REMOVE_RECENT_CHAT_URL="REMOVE_RECENT_CHAT_URL";

    //默认配置
    public static final String DEFAULT_IM_SERVER = "chat.service.example";
    /**
     * Stored as a String, so a caller must parse it to get the number 5222. The SSL IM port
     * default further down is already the int 5223.
     */
    public static final String DEFAULT_IM_SERVER_PORT = "5222";
    /**
     * Same host string as DEFAULT_IM_SERVER and DEFAULT_IM_SERVER_NAME. Changing one default
     * leaves the other two as they are.
     */
    public static final String DEFAULT_IM_SHORT_SERVER = "chat.service.example";
    public static final String DEFAULT_IM_SHORT_SCHEME = "https";
    public static final String DEFAULT_IM_SERVER_NAME = "chat.service.example";
    /**
     * 80 and 443 are the standard HTTP and HTTPS ports, used here for the servlet connections.
     */
    public static final int DEFAULT_SERVLET_SHORT_PORT = 80;
    public static final int DEFAULT_SERVLET_SSL_SHORT_PORT = 443;
    public static final int DEFAULT_IM_SSL_SERVER_PORT=5223;
    /**
     * Every boolean default from here through DEFAULT_MEMBER_LOADED_IN_CUSTOMER is false. The
     * first true switch is DEFAULT_LOAD_CHATGROUP_BY_VERSION.
     */
    public static final boolean DEFAULT_SSL_CONNECT =false;
    public static final boolean DEFAULT_TRAFFIC_ON =false;
    public static final boolean DEFAULT_AUTO_ACCEPT_ROSTER_INVITE =false;

    public static final boolean DEFAULT_AUTO_REFUSE_ROSTER_INVITE =false;

    public static final boolean DEFAULT_USER_LOADED_IN_CUSTOMER =false;
    public static final boolean DEFAULT_ROSTER_LOADED_IN_CUSTOMER =false;
    public static final boolean DEFAULT_MEMBER_LOADED_IN_CUSTOMER =false;
    /**
     * Declared as a long, so storing it in an int needs an explicit cast.
     */
    public static final long DEFAULT_MESSAGE_VERSION=-1;
    public static final boolean DEFAULT_LOAD_CHATGROUP_BY_VERSION =true;
    /**
     * This and the next three defaults start with / and carry no scheme or host.
     */
    public static final String DEFAULT_MODIFY_PASSWORD_SERVLET="/sysadmin/rest/user";
    public static final String DEFAULT_FILE_SERVER="/sysadmin/rest/resource";
    /**
     * Takes two %s slots. String.format(DEFAULT_UPLOAD_FILE_SERVER, "a", "b") gives
     * /sysadmin/rest/resource/a/b/upload, which extends DEFAULT_FILE_SERVER by two segments and
     * /upload.
     */
    public static final String DEFAULT_UPLOAD_FILE_SERVER="/sysadmin/rest/resource/%s/%s/upload";
    public static final String DEFAULT_VIEW_MESSAGE_FILE="/sysadmin/document/transform/resource/html";
    /**
     * Unlike the other file defaults, this one begins with the host name rather than /, then
     * continues with the same path as DEFAULT_FILE_SERVER.
     */
    public static final String DEFAULT_DOWNLOAD_FILE_SERVER="chat.service.example/sysadmin/rest/resource";
    /**
     * Takes two %s slots, which fill the segments between /rest/ and /doc/view.
     */
    public static final String DEFAULT_DOC_VIEW_URL="/sysadmin/rest/%s/%s/doc/view";

    /**
     * One %s fills the qrid value. String.format(DEFAULT_QRCODE_TEXT, "42") yields
     * ?upesntype=joinImGroup&qrid=42, a bare query string with no path before the ?.
     */
    public static final String DEFAULT_QRCODE_TEXT="?upesntype=joinImGroup&qrid=%s"; //群组二维码显示内容
    /**
     * Same shape as the previous template; only the upesntype value differs, joinTeam instead of
     * joinImGroup.
     */
    public static final String DEFAULT_QRCODE_TEXT2="?upesntype=joinTeam&qrid=%s"; //群组二维码显示内容
    public static final String DEFAULT_MESSAGE_VERSION_SERVER="/sysadmin/rest/version";
    public static final String DEFAULT_QRCODE_URL="";

    public static final String DEFAULT_GROUP_MESSAGE_VERSION_SERVER="/sysadmin/rest/user/muc/version";

    /**
     * Not final, like the roster, public-account tag and menu templates below, so any of them can
     * be reassigned at run time. This one takes three %s slots. The roster, menu and menu-event
     * templates take four, and the public-account tag template takes three.
     */
    public static String DEFAULT_SET_USER_TAG="/sysadmin/rest/user/%s/%s/%s/vcard/tag";

    public static String DEFAULT_SET_ROSTER_TAG="/sysadmin/rest/user/%s/%s/%s/%s/roster/tag";

    public static String DEFAULT_SET_PUBACCOUNT_TAG="/sysadmin/rest/remote/%s/%s/pubaccount/%s/tag";

    public static String DEFAULT_GET_PUBACCOUNT_TAG_MENU="/sysadmin/rest/user/%s/%s/%s/%s/pubaccountmenu/menu";

    public static String DEFAULT_GET_PUBACCOUNT_TAG_MENU_EVENT="/sysadmin/rest/user/%s/%s/%s/%s/pubaccountmenu/event";

    /**
     * Takes two %s slots. DEFAULT_QRCODE_INFO on the next line is this same path with /info
     * appended, and it takes the same two arguments.
     */
    public static final String DEFAULT_CREATE_QRCODE = "/sysadmin/rest/user/%s/%s/qrcode/group";
    public static final String DEFAULT_QRCODE_INFO = "/sysadmin/rest/user/%s/%s/qrcode/group/info"; //群组二维码信息


    /**
     * Templates beginning /sysadmin/rest/user/%s/%s/%s take three leading arguments before any
     * endpoint-specific ones. This digest path needs exactly those three.
     */
    public static final String DEFAULT_GET_MESSSAGE_DIGEST="/sysadmin/rest/user/%s/%s/%s/contactsmessage/digest";
    /**
     * Takes six %s slots, in this order: the three leading ones, the one after msghistory/user,
     * the one after version, and a final trailing one. Passing only five arguments makes
     * String.format throw MissingFormatArgumentException; a seventh is ignored.
     */
    public static final String DEFAULT_GET_USER_MESSAGE_HISTORY="/sysadmin/rest/user/%s/%s/%s/msghistory/user/%s/version/%s/%s";

    /**
     * Same six-slot shape as the user history template; only the groupchat segment differs.
     */
    public static final String DEFAULT_GET_CHAT_GROUP_MESSAGE_HISTORY="/sysadmin/rest/user/%s/%s/%s/msghistory/groupchat/%s/version/%s/%s";

    /**
     * Same six-slot shape again, with pubaccount in place of user or groupchat.
     */
    public static final String DEFAULT_GET_PUBACCOUNT_MESSAGE_HISTORY="/sysadmin/rest/user/%s/%s/%s/msghistory/pubaccount/%s/version/%s/%s";

    /**
     * Takes three slots. Its path extends DEFAULT_GET_USER_PROFILE with /stick, as the mute, group
     * assistant, no-disturbance and silence-mode paths extend it with their own segment.
     */
    public static final String DEFAULT_SET_USER_MESSAGE_PUSH="/sysadmin/rest/user/%s/%s/%s/profile/stick";

    public static final String DEFAULT_SET_USER_MESSAGE_MUTE="/sysadmin/rest/user/%s/%s/%s/profile/mute";

    public static final String DEFAULT_GET_GROUP_ASSISTANT_URL="/sysadmin/rest/user/%s/%s/%s/profile/groupassistant";

    /**
     * Takes three slots and ends at contacts. DEFAULT_REMOVE_RECENT_CHAT_URL extends this same
     * path with two more slots.
     */
    public static final String DEFAULT_GET_DEL_RECENTCHAT_URL="/sysadmin/rest/user/%s/%s/%s/contacts";

    /**
     * Differs from DEFAULT_GET_MESSSAGE_DIGEST only by the plural digests, so swapping the two
     * constants still formats without error.
     */
    public static final String DEFAULT_GET_LOAD_RECENTCHAT_URL="/sysadmin/rest/user/%s/%s/%s/contactsmessage/digests";

    public static final String DEFAULT_GET_SET_NO_INTERRPTION_URL="/sysadmin/rest/user/%s/%s/%s/profile/nodisturbance";
    /**
     * Takes three slots. The path ends in userprofile directly, not under profile/ like its
     * neighbours.
     */
    public static final String DEFAULT_GET_SET_USERPROFILE_URL="/sysadmin/rest/user/%s/%s/%s/userprofile";
    public static final String DEFAULT_GET_SILENCE_MODE_URL="/sysadmin/rest/user/%s/%s/%s/profile/silencemode";
    public static final String DEFAULT_GET_USER_PROFILE="/sysadmin/rest/user/%s/%s/%s/profile";

    /**
     * A boxed Boolean, unlike the primitive defaults. Unboxing it into a boolean cannot fail
     * because the field is final and non-null.
     */
    public static final Boolean DEFAULT_SILENCE_MODE=false;

    /**
     * Contains no placeholders, so it can be used as is without String.format.
     */
    public static final String DEFAULT_GET_SERVER_TIME_URL="/sysadmin/rest/system/time";

    public static final String DEFAULT_GET_ACTIVE_CHATGROUPS_URL="/sysadmin/rest/user/%s/%s/%s/rooms/activeRooms";

    /**
     * This template and the next three take four slots; the fourth fills the segment right after
     * rooms/.
     */
    public static final String DEFAULT_GET_EDIT_CHATGROUP_ANNOUNCEMENT_URL="/sysadmin/rest/user/%s/%s/%s/rooms/%s/announcement";
    public static final String DEFAULT_GET_CHATGROUP_ADD_ADMIN_URL="/sysadmin/rest/user/%s/%s/%s/rooms/%s/administrator/assignment";
    public static final String DEFAULT_GET_CHATGROUP_DEL_ADMIN_URL="/sysadmin/rest/user/%s/%s/%s/rooms/%s/administrator/cancel";
    public static final String DEFAULT_GET_CHATGROUP_SAFEMODE_URL="/sysadmin/rest/user/%s/%s/%s/rooms/%s/safeModel";

    public static final String DEFAULT_GET_MUC_READ_STATE_URL="/sysadmin/rest/user/%s/%s/%s/rooms/msgStatRead/%s";
    /**
     * Extends DEFAULT_GET_MUC_READ_STATE_URL with /readMem/%s, so it takes five arguments where
     * the read-state template takes four.
     */
    public static final String DEFAULT_GET_MUC_READ_MEMBERS_URL="/sysadmin/rest/user/%s/%s/%s/rooms/msgStatRead/%s/readMem/%s";

    /**
     * Takes three slots, the third placed after pubaccount rather than directly after user.
     */
    public static final String DEFAULT_LOAD_PUBACCOUNT_LIST_URL="/sysadmin/rest/user/%s/%s/pubaccount/%s/contacts/items";
    //获取公众号信息
    public static final String DEFAULT_PUBACCOUNT_INFO_URL="/sysadmin/rest/user/%s/%s/%s/%s/pubaccount/info";

    //撤销个人消息
    public static final String DEFAULT_MESSAGE_REVOKE="/sysadmin/rest/user/%s/%s/revokeservice/personalmessage/%s";
    //撤销群消息
    public static final String DEFAULT_GROUP_MESSAGE_REVOKE="/sysadmin/rest/user/%s/%s/revokeservice/groupmessage/%s";
    //解析URL信息
    public static final String DEFAULT_GET_PARSE_URL_INFO_URL="/sysadmin/rest/user/%s/%s/assistant/webpage/information";
    //移除最近联系人
    public static final String DEFAULT_REMOVE_RECENT_CHAT_URL="/sysadmin/rest/user/%s/%s/%s/contacts/%s/%s";

    /**
     * Takes the three leading user slots and ends with a fixed path.
     */
    public static final String DEFAULT_SET_HMS_DEVICE_TOKEN_URL="/sysadmin/rest/user/%s/%s/%s/android/huawei";

    //个人资源库
    public static String DEFAULT_CHAT_MEDIAS="/sysadmin/rest/user/%s/%s/shareattachment/persional/attachment/%s/%s";
    //群资源库
    public static final String DEFAULT_CHAT_GROUP_MEDIAS="/sysadmin/rest/user/%s/%s/shareattachment/room/attachment/%s/%s";
    //群资源库搜索
    public static String DEFAULT_CHAT_GROUP_MEDIAS_SEARCH="/sysadmin/rest/user/%s/%s/shareattachment/room/attachment/searching/%s/%s";
    //个人资源库搜索
    public static String DEFAULT_CHAT_MEDIAS_SEARCH="/sysadmin/rest/user/%s/%s/shareattachment/persional/attachment/searching/%s/%s";
    //查询推送状态
    public static final String DEFAULT_CHAT_NO_PUSH_STATUS_URL="/sysadmin/rest/user/%s/%s/%s/profile/push";
    //群列表
    public static final String DEFAULT_CHAT_GROUP_LIST_URL="/sysadmin/rest/user/%s/%s/%s/room/increment";

    public static final String DEFAULT_CHAT_GROUP_MEMBERS_BY_TS="/sysadmin/rest/user/%s/%S/rooms/%s/%s/version/members";

    public static final String IS_EVER_LOGIN_SUCCESS="IS_EVER_LOGIN_SUCCESS";
    public static final String NEWMSG_RINGURI="NEWMSG_RINGURI";

    //默认消息提醒设置

    public static final boolean DEFAULT_NEWMSG_PREVIEW=true;
    /**
     * Reminding, vibration and ringing default to on, as does preview on the line above; no-push
     * and the no-interruption window default to off.
     */
    public static final boolean DEFAULT_NEWMSG_REMIND=true;
    public static final boolean DEFAULT_NEWMSG_NO_PUSH=false;
    public static final boolean DEFAULT_NEWMSG_VIBRATION=true;
    public static final boolean DEFAULT_NEWMSG_RINGMODE=true;
    public static final boolean DEFAULT_NEWMSG_ITERRUPTION=false;
    /**
     * With start 23:00 and end 07:00, the window wraps past midnight. In minutes it runs from 1380
     * to 420. A time of 01:30 is 90 minutes, which falls inside the window even though it is below
     * the start, so membership means t >= 1380 or t < 420, not start <= t < end.
     */
    public static final int DEFAULT_NEWMSG_ITERRUPTION_START_TIME_H=23;
    public static final int DEFAULT_NEWMSG_ITERRUPTION_START_TIME_M=0;
    public static final int DEFAULT_NEWMSG_ITERRUPTION_END_TIME_H=7;
    public static final int DEFAULT_NEWMSG_ITERRUPTION_END_TIME_M=0;


    /**
     * Its value differs from CUSTOM_ETPKEY above, so the two keys address separate entries.
     */
    public static final String ETP_KEY = "ETP_KEY";

}
