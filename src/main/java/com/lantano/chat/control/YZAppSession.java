/*
 * Keeps the logged-in user's session: the token and user id live in YZPreferenceConfig, and an
 * in-memory flag gates auto-login. login and autoLogin run the server call on the shared thread
 * pool. On success, afterLogin starts the IM session with the stored user id and queues background
 * fetches of user info, friend lists and the block list, and only then does the caller's callback
 * fire. logout sends the logout request and then removes the local token, user id and saved
 * credentials.
 */
package com.lantano.chat.control;

import android.content.Context;
import android.text.TextUtils;

import com.lantano.chat.config.AppConstants;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

public class YZAppSession {
    private static final String TAG = YZAppSession.class.getSimpleName();

    /**
     * Held only in memory, so each process starts with auto-login allowed until
     * setAutoLogin(false) is called.
     */
    private boolean isAutoLogin = true;

    private static YZAppSession instance = new YZAppSession();

    private YZAppSession() {
    }

    public static YZAppSession getInstance() {
        return instance;
    }

    public String getToken() {
        // Yields an empty string when no token has been stored or after clearUser.
        return YZPreferenceConfig.getInstance().getString(AppConstants.APP_TOKEN, "");
    }

    public void setToken(String token) {
        // Null or empty tokens are ignored and any earlier token is kept; only clearUser removes
        // it.
        if (!TextUtils.isEmpty(token))
            YZPreferenceConfig.getInstance().setString(AppConstants.APP_TOKEN, token);
    }

    public long getUserId() {
        return YZPreferenceConfig.getInstance().getLong(AppConstants.USER_ID, 0l);
    }

    public void setUserId(long uid) {
        YZPreferenceConfig.getInstance().setLong(AppConstants.USER_ID, uid);
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public boolean isAllowAutoLogin() {
        // Needs both the flag and a stored id above 0; after clearUser the id reads as the default
        // 0, so this returns false.
        return isAutoLogin && getUserId() > 0;
    }

    public void autoLogin(final Context context , final YZAppCallback callBack){

        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.loginByToken(new YZAppCallback() {
                    @Override
                    public void onSuccess(Object data) {
                            // afterLogin runs before the callback, so the IM login and data
                            // fetches have already started when the caller learns of success; the
                            // caller receives null, not the server's data.
                            afterLogin();
                            if (callBack != null){
                                callBack.onSuccess(null);
                            }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        ToastUtil.showShort(context ,"登录异常，请重新登录");
                        if (callBack != null){
                            callBack.onError(errorCode , msg);
                        }
                    }
                });
            }
        });
    }

    public void login(final String account , final String passwd , final YZAppCallback callback){
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZAppServer.loginByPwd(account, passwd, new YZAppCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // Credentials are saved only after a successful password login, and then
                        // the same post-login steps as autoLogin follow.
                        saveAccount(account , passwd);
                        afterLogin();
                        if(callback != null){
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        if (callback != null){
                            callback.onError(errorCode , msg);
                        }
                    }
                });
            }
        });
    }

    private void saveAccount(String account , String passwd){
        YZPreferenceConfig.getInstance().setString(AppConstants.APP_ACCOUNT , account);
        YZPreferenceConfig.getInstance().setString(AppConstants.APP_PASSWD , passwd);
    }

    public void clearUser(){
        YZPreferenceConfig.getInstance().remove(AppConstants.APP_TOKEN);
        YZPreferenceConfig.getInstance().remove(AppConstants.USER_ID);
        YZPreferenceConfig.getInstance().remove(AppConstants.APP_ACCOUNT);
        YZPreferenceConfig.getInstance().remove(AppConstants.APP_PASSWD);
    }

    private void afterLogin(){
        // Reads USER_ID from preferences at this moment, so it uses whatever id is stored when
        // afterLogin runs.
        YYIMSessionManager.getInstance().login(String.valueOf(getUserId()), null);
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // These calls pass null callbacks, so nothing here learns whether they succeed.
                YZAppServer.getUserInfo(String.valueOf(getUserId()),
                        1, null);
                YZAppServer.getFriendList(2, null);
                YZAppServer.getFriendList(3, null);
                YZAppServer.getBlockList(null);
            }
        });
    }
    /**
     * 退出登陆
     */
    public void logout(){
        // 先以当前令牌发出登出请求（异步），再清除本地会话
        YZAppServer.logout(null);
        clearUser();
    }
}
