/*
 * Keeps login session state in YZPreferenceConfig (account, user id, token, and the anonymous and
 * ever-succeeded flags) and drives login and logout through JUMPManager and YZIMChatServer. Each
 * login call starts a LoginThread whose run takes a shared lock, so syncLogin calls run one at a
 * time, each blocking in connectSync until it finishes. Logout shuts down the senders, caches,
 * thread pool and connection, then clears the stored session keys except ACCOUNT.
 */
package com.lantano.sns.im.core;

import android.text.TextUtils;

import com.lantano.sns.im.cache.YYIMEntityCacheManager;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.core.sender.MessageSendManager;
import com.lantano.sns.im.core.sender.ResourceSendManager;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jump.util.StringUtils;

public class YYIMSessionManager {

    private static final String TAG = "YYIMSessionManager";


    private static YYIMSessionManager instance;

    /**
     * Created on the first call, not at class load.
     */
    public static YYIMSessionManager getInstance() {
        if (instance == null)
            instance = new YYIMSessionManager();
        return instance;
    }

    private YYIMSessionManager() {
    }

    public String getAccount() {
        return YZPreferenceConfig.getInstance().getString("ACCOUNT", "");
    }

    void setAccount(String account) {
        // Stored lowercased with the default locale; account must be non-null.
        YZPreferenceConfig.getInstance().setString("ACCOUNT", account.toLowerCase(Locale.getDefault()));
    }

    public String getFullUserId() {
        return JUMPHelper.getFullId(getUserId());
    }

    public void setEverLoginSuccess(boolean loginSuccess) {
        YZPreferenceConfig.getInstance().setBoolean("IS_EVER_LOGIN_SUCCESS", Boolean.valueOf(loginSuccess));
    }

    public boolean isEverLoginSuccess() {
        return YZPreferenceConfig.getInstance().getBoolean("IS_EVER_LOGIN_SUCCESS", Boolean.valueOf(false));
    }

    public String getUserId() {
        // When nothing is stored, falls back to the live connection's user, reduced to its bare
        // name and saved. Returns "" when neither source yields an id, and the lowercased id
        // otherwise.
        String userId = YZPreferenceConfig.getInstance().getString("USER_ID", "");
        if (TextUtils.isEmpty(userId)) {
            if (JUMPManager.getInstance().getConnection() != null) {
                userId = StringUtils.parseBareName(JUMPManager.getInstance().getConnection().getUser());
                setUserId(userId);
            }
        }
        return TextUtils.isEmpty(userId) ? "" : userId.toLowerCase(Locale.getDefault());
    }

    public void setUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        YZPreferenceConfig.getInstance().setString("USER_ID", userId.toLowerCase(Locale.getDefault()));
    }


    /**
     * Answers synchronously on the calling thread with the stored token, or "" if none; a null
     * callback does nothing.
     */
    public void getToken(boolean forceUpdate,final YYIMCallBack<String> ymCallBack){
        if(ymCallBack!=null){
            ymCallBack.onSuccess(YZPreferenceConfig.getInstance().getString("TOKEN", ""));
        }
    }


    public boolean isAnonymous() {
        return YZPreferenceConfig.getInstance().getBoolean("IS_ANONYMOUS_LOGIN", Boolean.valueOf(false));
    }

    void setAnonymous(boolean sso) {
        YZPreferenceConfig.getInstance().setBoolean("IS_ANONYMOUS_LOGIN", Boolean.valueOf(sso));
    }


    /**
     * ACCOUNT is kept, so syncLogin still compares against the last account after logout.
     */
    public void clearSession() {
        YZPreferenceConfig.getInstance().remove("USER_ID");
        YZPreferenceConfig.getInstance().remove("TOKEN");
        YZPreferenceConfig.getInstance().remove("IS_ANONYMOUS_LOGIN");
        YZPreferenceConfig.getInstance().remove("IS_EVER_LOGIN_SUCCESS");
    }



    public void login(final String account, final YYIMCallBack ymCallBack) {
        login(account, true, ymCallBack);
    }


    /**
     * Returns at once; the result reaches ymCallBack from the new thread.
     */
    public void login(final String account, final boolean isSendPresence, final YYIMCallBack ymCallBack) {
        LoginThread loginThread = new LoginThread();
        loginThread.setAccount(account).setActive(isSendPresence).setYmCallBack(ymCallBack);
        loginThread.start();
    }

    public void loginAnonymously(final YYIMCallBack ymCallBack) {
        YYIMLogger.d(TAG, "session manager login!" + Thread.currentThread().getId());
        // The anonymous flag is stored before the thread starts, and the thread logs in with an
        // empty account.
        setAnonymous(true);
        LoginThread loginThread = new LoginThread();
        loginThread.setAccount("").setActive(true).setYmCallBack(ymCallBack);
        loginThread.start();
    }

    private Lock lock = new ReentrantLock();

    private class LoginThread extends Thread {
        private String account;
        private boolean active;
        private YYIMCallBack ymCallBack;

        public LoginThread setAccount(String account) {
            this.account = account;
            return this;
        }

        public LoginThread setActive(boolean active) {
            this.active = active;
            return this;
        }

        public LoginThread setYmCallBack(YYIMCallBack ymCallBack) {
            this.ymCallBack = ymCallBack;
            return this;
        }


        @Override
        public void run() {
            super.run();
            // Held across the whole blocking login, so a second login waits until the first
            // finishes. The unlock in finally frees the lock even if syncLogin throws.
            lock.lock();
            try {
                syncLogin(account, active, ymCallBack);
            } finally {
                lock.unlock();
            }
        }
    }


    private void syncLogin(final String account, final boolean active, final YYIMCallBack ymCallBack) {
        YYIMLogger.d(TAG, "session sync login!" + Thread.currentThread().getId());
        // Releases the old connection only when the account really changes. The stored account is
        // lowercase, so logging in as "Alice" over a stored "alice" keeps the connection here.
        if (!getAccount().equalsIgnoreCase(account)) {
            JUMPManager.getInstance().release();
        }
        // Case-sensitive, so that same "Alice" call fails this check and reconnects instead of
        // reporting success.
        if (getAccount().equals(account) && isAuthenticated()) {
            YYIMLogger.d(TAG, "this account is authenticated!success!");
            if (ymCallBack != null) {
                ymCallBack.onSuccess(null);
            }
        } else {
            // The connection is set up for the bare id and the service started before the ids are
            // saved; connectSync runs last with the callback.
            JUMPManager.getInstance().init(JUMPHelper.getBareId(account));
            YZIMChatServer.getInstance().doStartService();
            setUserId(account.toLowerCase(Locale.getDefault()));
            setAccount(account.toLowerCase(Locale.getDefault()));
            JUMPManager.getInstance().connectSync(active, ymCallBack);
        }
    }

    public void logout() {
        simpleLogout();
        clearSession();
    }

    public void simpleLogout() {
        try {
            // Steps run in order inside one try; the first exception is logged and the remaining
            // steps are skipped.
            MessageSendManager.getInstance().shunDown();
            ResourceSendManager.getInstance().shunDown();
            YYIMEntityCacheManager.getInstance().release();
            CommonThreadPoolExecutor.destroy();
            JUMPManager.getInstance().release();
            YZIMChatServer.getInstance().logout();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }


    private boolean isAuthenticated() {
        return JUMPManager.getInstance().isAuthenticated();
    }


    public void setToken(String token) {
        // An empty token is ignored, so this method cannot clear the stored token; clearSession
        // does that.
        if (!TextUtils.isEmpty(token)) {
            YZPreferenceConfig.getInstance().setString("TOKEN", token);
        }
    }


    public String getToken() {
        return YZPreferenceConfig.getInstance().getString("TOKEN", "");
    }
}
