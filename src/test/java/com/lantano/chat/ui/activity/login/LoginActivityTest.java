/*
 * Registers two users and has the second send the first a friend request. The first user then logs
 * in through LoginActivity, and the test checks that MainActivity opens, the session holds that
 * user's id, and reopening the screen shows the saved mobile and password. It also waits for IM
 * login, the local profile and exactly one friend request. The second test clicks login with empty
 * fields and then a wrong password, expecting a toast each time and no login.
 */
package com.lantano.chat.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.lantano.chat.AccountTest;
import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZAppSetting;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.sns.im.core.JUMPManager;

import org.junit.Test;

/** Login with mobile and password, kept for the next login; the IM login and the sync of profile and friend
 * requests follow. */
public class LoginActivityTest extends AccountTest {

    @Test
    public void loginWithMobileAndPasswordOpensMain() {
        long uid = registerAndLogin("13700000011", "pw0011");
        registerAndLogin("13700000013", "pw0013");
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda
        // reads, since both may only capture an effectively final local.
        boolean[] asked = new boolean[1];
        // Sent as the user registered last, to the first user, so the first has one pending
        // request when it logs in.
        YZAppServer.addFriend(uid, "你好", new YZAppCallback() {
            @Override
            public void onSuccess(Object data) {
                asked[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
                fail(msg);
            }
        });
        waitFor("a friend request", () -> asked[0]);
        LoginActivity login = loginScreen();
        type(login, R.id.login_account, "13700000011");
        type(login, R.id.login_password, "pw0011");
        clickTo(login, R.id.login_button, MainActivity.class);
        assertEquals(uid, YZAppSession.getInstance().getUserId());
        // Opening the screen again must refill both fields from the last successful login.
        LoginActivity again = start(LoginActivity.class);
        assertEquals("13700000011", ((TextView) again.findViewById(R.id.login_account)).getText().toString());
        assertEquals("pw0011", ((TextView) again.findViewById(R.id.login_password)).getText().toString());
        // The three arrive asynchronously after login, so they are waited for together; the
        // request count must be exactly 1.
        waitFor("IM login, profile and friend requests", () -> JUMPManager.getInstance().isAuthenticated()
                && YZDBHandler.queryUser(uid) != null && YZAppSetting.getInstance().getFriendRequestCount() == 1);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        registerAndLogin("13700000012", "pw0012");
        LoginActivity login = loginScreen();
        // The mobile is checked before the password, so each later toast appears only once the
        // field before it is filled.
        clickForToast(login, R.id.login_button, "请输入手机号");
        type(login, R.id.login_account, "13700000012");
        clickForToast(login, R.id.login_button, "请输入密码");
        type(login, R.id.login_password, "wrong");
        clickForToast(login, R.id.login_button, "密码错误");
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals(0, YZAppSession.getInstance().getUserId());
    }
}
