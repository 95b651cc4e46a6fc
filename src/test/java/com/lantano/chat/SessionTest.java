package com.lantano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.view.View;

import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.YZDBHandler;
import com.lantano.chat.control.listener.YZAppCallback;

import org.robolectric.shadows.ShadowToast;

/** Account tests: other users act through the stand-in's HTTP API; the app user logs in as the app does. */
public abstract class SessionTest extends AppTest {

    /** Registers a user and signs in. */
    protected static long login(String mobile, String pwd) {
        registerAndLogin(mobile, pwd);
        return signIn(mobile, pwd);
    }

    /** Logs in with the password through YZAppSession (as LoginActivity does); waits for the profile sync. */
    protected static long signIn(String mobile, String pwd) {
        final boolean[] done = new boolean[1];
        YZAppSession.getInstance().login(mobile, pwd, new YZAppCallback() {
            @Override
            public void onSuccess(Object data) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
                fail("login failed " + code + " " + msg);
            }
        });
        waitFor("login and profile sync", () -> done[0] && YZDBHandler.queryUser(YZAppSession.getInstance().getUserId()) != null);
        return YZAppSession.getInstance().getUserId();
    }

    protected static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    protected static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
