/*
 * Builds absolute server URLs and stores small client settings in YZPreferenceConfig. Every URL
 * getter passes one AppConstants path to getFullPath, which adds the scheme and host read from
 * preferences, or the AppConstants defaults when none are stored. Changing those two preferences
 * therefore redirects every URL built here. The other methods read or write single preference
 * values: the version code, the friend request count, the cached post draft, the keyboard height,
 * and topic list timestamps whose keys depend on the tag and on the id held by YZAppSession.
 */
package com.lantano.chat.control;

import com.lantano.chat.config.AppConstants;
import com.lantano.sns.im.config.YZPreferenceConfig;

public class YZAppSetting {
    public static final String TAG = YZAppSetting.class.getSimpleName();

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static YZAppSetting instance = new YZAppSetting();

    private YZAppSetting() {
    }

    public static YZAppSetting getInstance() {
        return instance;
    }

    public int getAppVersionCode(){
        // Returns -1 until setAppVersionCode stores a value.
        return YZPreferenceConfig.getInstance().getInt(AppConstants.APP_VERSION_CODE , -1);
    }

    public void setAppVersionCode(int versionCode) {
        YZPreferenceConfig.getInstance().setInt(AppConstants.APP_VERSION_CODE , versionCode);

    }


    // 详细API如下：
    private String getFullPath(String apiPath) {
        StringBuffer fullPath = new StringBuffer();
        fullPath.append(getAppScheme()).append("://");
        fullPath.append(getAppServer());
        fullPath.append(apiPath);
        return fullPath.toString();
    }

    /**
     * 注册接口
     * @return
     */
    public String getRegisterUserUrl(){
        return getFullPath(AppConstants.REGISTER_USER);
    }

    /**
     * 登陆接口
     * @return
     */
    public String getLoginUrl(){
        return getFullPath(AppConstants.LOGIN_BY_PASSWD);
    }

    /**
     * Like every URL getter here, it builds a new string on each call from the current
     * preferences.
     */
    public String getLoginPhoneCodeUrl(){
        return getFullPath(AppConstants.LOGIN_BY_MOBILE);
    }

    public String getLoginIMTokenUrl(){
        return getFullPath(AppConstants.LOGIN_GET_IM_TOKEN);
    }

    /**
     * 获取短信验证码
     * @return
     */
    public String getSmsCodeUrl(){
        return getFullPath(AppConstants.GET_SMS_SECRET_CODE);
    }

    /***
     * 验证短信验证码是否正确
     * @return
     */
    public String getVerifySmsCodeUrl(){
        return getFullPath(AppConstants.VERIFY_SMS_SECRET_CODE);
    }

    /***
     * 退出登录接口
     * @return
     */
    public String getLogoutUrl(){
        return getFullPath(AppConstants.LOGOUT_AND_CLEAR);
    }

    /**
     * 获取用户信息
     * @return
     */
    public String getUserInfoUrl(){
        // The result still contains the template's %s, which must be filled before use.
        return getFullPath(AppConstants.GET_USER_INFO);
    }

    /***
     * 获取与我相关的好友列表
     * @return
     */
    public String getAboutFriendListUrl(){
        return getFullPath(AppConstants.GET_ABOUT_FRIEND_LIST);
    }

    /**
     * 请求加为好友接口 OPERATE_FRIEND
     * @return
     */
    public String getOperateFriendUrl(){
        // Carries two unfilled %s slots from OPERATE_FRIEND.
        return getFullPath(AppConstants.OPERATE_FRIEND);
    }

    /***
     * 处理好友请求接口
     * @return
     */
    public String getProcessFriendRequestUrl(){
        return getFullPath(AppConstants.PROCESS_FRIEND_REQUEST);
    }

    /**
     * 发帖接口
     * @return
     */
    public String getPublishTopicUrl(){
        return getFullPath(AppConstants.PUBLISH_TOPIC);
    }

    /***
     * 同步手机通讯录接口
     * @return
     */
    public String getMobileRosterUrl(){
        return getFullPath(AppConstants.GET_MOBILE_ROSTER);
    }

    /**
     * 获取群最近发言接口
     * @return
     */
    public String getRecentCommentsUrl(){
        return getFullPath(AppConstants.GET_RECENT_COMMENT_LIST);
    }

    /**
     * 修改密码接口
     * @return
     */
    public String getUpdatePasswdUrl(){
        return getFullPath(AppConstants.UPDATE_USER_PWD);
    }

    /**
     * 获取全部群组帖子接口
     * @return
     */
    public String getGroupAllTopicUrl(){
        // GET_GROUP_TOPIC_LIST has two %s slots, and both stay in the returned URL.
        return getFullPath(AppConstants.GET_GROUP_TOPIC_LIST);
    }

    /**
     * 获取推荐帖子接口
     * @return
     */
    public String getRecommendTopicUrl(){
        return getFullPath(AppConstants.GET_RECOMMEND_TOPIC);
    }

    /***
     * 获取最近浏览的帖子接口
     * @return
     */
    public String getRecentlyTopicsUrl(){
        return getFullPath(AppConstants.GET_USER_RECENTLY_TOPICS);

    }

    /**
     * 搜索帖子接口
     * @return
     */
    public String getSearchTopicUrl(){
        return getFullPath(AppConstants.SEARCH_TOPIC);
    }

    /***
     * 发表评论的时候调用
     * @return
     */
    public String getReleaseTalkUrl(){
        return getFullPath(AppConstants.RELEASE_TALK);
    }

    /***
     * 发表回复的时候调用
     * @return
     */
    public String getSendCommentUrl(){
        return getFullPath(AppConstants.SEND_COMMENT);
    }

    /***
     * 点赞接口
     * @return
     */
    public String getDoFavorTalkUrl(){
        return getFullPath(AppConstants.MAKE_FAVOR_TALK);
    }

    /***
     * 获取帖子详情
     * @return
     */
    public String getTopicDetails(){
        return getFullPath(AppConstants.GET_TOPIC_DETAILS);
    }

    /***
     * 获取帖子评论，不带回复
     * @return
     */
    public String getTopicTalks(){
        return getFullPath(AppConstants.GET_TOPIC_TALKS);
    }

    /***
     * 获取帖子回复，带回复
     * @return
     */
    public String getTopicComments(){
        return getFullPath(AppConstants.GET_TOPIC_COMMENTS);
    }

    /***
     * 获取最新的好友回复的全文
     * @return
     */
    public String getFriendTopic(){
        return getFullPath(AppConstants.GET_FRIEND_TOPIC);
    }

    /***
     * 回复已读
     * @return
     */
    public String getCommentReadedUrl(){
        return getFullPath(AppConstants.SEND_COMMENT_READED);
    }

    /***
     * 修改手机号
     * @return
     */
    public String getUpdateMobileUrl(){
        return getFullPath(AppConstants.UPDATE_MOBILE);
    }

    /***
     * 举报接口
     * @return
     */
    public String getInformAboutUrl(){
        return getFullPath(AppConstants.INFORM_ABOUT);
    }

    /***
     * 屏蔽用户的接口
     * @return
     */
    public String getBlockUserUrl(){
        return getFullPath(AppConstants.BLOCK_USER);
    }

    /***
     * 获取黑名单接口
     * @return
     */
    public String getBlocklistUrl(){
        return getFullPath(AppConstants.GET_BLOCK_LIST);
    }

    /***
     * 修改用户信息
     * @return
     */
    public String getUpdateUserInfoUrl(){
        // Returns the same URL as getUserInfoUrl, because both constants hold the same path.
        return getFullPath(AppConstants.UPDATE_USER_INFO);
    }

    /***
     * 用户协议
     * @return
     */
    public String getUserLicenseUrl(){
        // These two pages sit outside /appsrv/rest but use the same scheme and host as the API
        // URLs.
        return getFullPath(AppConstants.USER_LICENSE);
    }

    /***
     * 用户隐私信息
     * @return
     */
    public String getUserPrivtelyUrl(){
        return getFullPath(AppConstants.USER_PRIVATELY);
    }

    public int getFriendRequestCount(){
        // 0 until a count has been stored.
        return YZPreferenceConfig.getInstance().getInt(AppConstants.FRIEND_REQUEST_COUNT , 0);
    }

    public void setFriendRequestCount(int count){
        YZPreferenceConfig.getInstance().setInt(AppConstants.FRIEND_REQUEST_COUNT , count);

    }

    /***
     * 检测客户端版本接口
     * @return
     */
    public String getCheckClientVersionUrl(){
        return getFullPath(AppConstants.CHECK_CLIENT_VERSION);
    }

    /***
     * 保存发贴时用户编写的内容
     * @param subject
     */
    public void setCacheSubject(String subject){
        // The key contains no user id, so one draft is shared by whoever logs in on this device.
        YZPreferenceConfig.getInstance().setString(AppConstants.CACHE_SUBJECT, subject);
    }

    /***
     * 获取当前缓存的发贴内容
     * @return
     */
    public String getCacheSubject(){
        // Empty string when no draft is saved.
        return YZPreferenceConfig.getInstance().getString(AppConstants.CACHE_SUBJECT , "");
    }

    /***
     * 获取指定的标签分类
     * @return
     */
    public String getTagTopicUrl(){
        return getFullPath(AppConstants.GET_TAG_TOPIC);
    }

    public Long getTopicListMaxTS(String tag){
        long uid = YZAppSession.getInstance().getUserId();
        // The key joins the prefix, the tag and the current user id, so tag "group" with user 42
        // reads "TOPIC_LIST_MAX_TSgroup42". The id is fetched on each call, so each logged-in user
        // sees separate values, and 0 is returned when nothing is stored.
        return YZPreferenceConfig.getInstance().getLong(AppConstants.TOPIC_LIST_MAX_TS  + tag + uid , 0l);
    }

    public void setTopicListMaxTS(String tag , long ts) {
        long uid = YZAppSession.getInstance().getUserId();
        // Must build the key the same way as getTopicListMaxTS, or the value written here would
        // never be read back.
        YZPreferenceConfig.getInstance().setLong(AppConstants.TOPIC_LIST_MAX_TS + tag + uid , ts);
    }

    public Long getTopicListMinTS(String tag){
        long uid = YZAppSession.getInstance().getUserId();
        // Same key scheme as the max timestamp but with the MIN prefix, and it also defaults to 0.
        return YZPreferenceConfig.getInstance().getLong(AppConstants.TOPIC_LIST_MIN_TS  + tag + uid , 0l);

    }

    public void setTopicListMinTS(String tag , long ts) {
        long uid = YZAppSession.getInstance().getUserId();
        // When no user is stored the id is 0, so the key ends in "0".
        YZPreferenceConfig.getInstance().setLong(AppConstants.TOPIC_LIST_MIN_TS + tag + uid , ts);
    }

    public int getInputSoftHeight(){
        // 0 until setInputSoftHeight stores a height.
        return YZPreferenceConfig.getInstance().getInt(AppConstants.INPUT_SOFT_HEIGHT , 0);
    }

    public void setInputSoftHeight(int height){
        YZPreferenceConfig.getInstance().setInt(AppConstants.INPUT_SOFT_HEIGHT,height);
    }

    /***
     * 邀请用户
     * @return
     */
    public String getInviteUserUrl(){
        // INVITE_USER leaves three %s slots in this URL.
        return getFullPath(AppConstants.INVITE_USER);
    }

    /***
     * 获取邀请的帖子列表
     * @return
     */
    public String getInviteTopicListUrl(){
        return getFullPath(AppConstants.GET_INVITE_TOPIC_LIST);
    }

    /***
     * 修改帖子信息
     * @return
     */
    public String getUpdateTopicInfoUrl(){
        return getFullPath(AppConstants.UPDATE_TOPIC_INFO);
    }

    // 配置项读取

    private String getAppServer() {
        // The preference key is a literal that matches the constant's name; a stored value
        // replaces the default host in every URL.
        return YZPreferenceConfig.getInstance().getString("APP_SERVER_URL", AppConstants.APP_SERVER_URL);
    }

    private String getAppScheme() {
        // The same override rule applies to the scheme: a stored value such as "http" changes the
        // prefix of every URL.
        return YZPreferenceConfig.getInstance().getString("APP_SERVER_SCHEME", AppConstants.APP_SERVER_SCHEME);
    }

}
