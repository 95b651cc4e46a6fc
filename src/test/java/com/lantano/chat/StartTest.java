/*
 * Tests how the app starts in Robolectric. They cover the setup done from the manifest, and the
 * splash routing to login when there is no session and to the main screen when a saved session
 * works. They also cover the toast when the server refuses the token, and the version check's
 * update dialog, which either opens the download address or copies it to the clipboard when
 * nothing can open it. afterSplash drives every start through the same sequence. Tests that
 * announce a newer version reset it in finally so later tests see none.
 */
package com.lantano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.activity.SplashActvity;
import com.lantano.chat.ui.activity.login.LoginActivity;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.YYIMChat;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app starts from the manifest; the splash hands over to the login or the main screen, which checks
 * the version. */
public class StartTest extends AccountTest {

    /**
     * Static, so the warm-up start happens once for all tests of this class in the JVM.
     */
    private static boolean warm;

    /** The splash waits for the auto-login at most 5 s of real time from its construction, and the first activity
     * that a test JVM creates spends longer than that loading classes: so another one goes first. */
    private static Activity afterSplash(Class<? extends Activity> type) {
        // Starting LoginActivity first pays the class-loading cost before the splash's real-time
        // wait begins.
        if (!warm) {
            start(LoginActivity.class);
            warm = true;
        }
        SplashActvity splash = start(SplashActvity.class);
        // The splash finishes itself when it hands over, so finishing marks the end of routing.
        waitFor("splash to hand over", splash::isFinishing);
        return next(splash, type);
    }

    @Test
    public void withoutSessionTheSplashOpensLogin() {
        // These check what the application set up at start: the crash reporter's app id, the IM
        // client's context, and the app and etp keys in preferences.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
        assertSame(RuntimeEnvironment.getApplication(), YYIMChat.getInstance().getAppContext());
        assertEquals("lantano", YZPreferenceConfig.getInstance().getString("APP_KEY", null));
        assertEquals("chat", YZPreferenceConfig.getInstance().getString("ETP_KEY", null));
        // No user has been registered here, so there is no session to log in with.
        Activity login = afterSplash(LoginActivity.class);
        assertTrue(visibleTexts(login).contains("登录"));
    }

    @Test
    public void aSavedSessionLogsInToTheMainScreen() {
        // registerAndLogin leaves the session set, which is what the splash picks up.
        registerAndLogin("13700000001", "pw0001");
        afterSplash(MainActivity.class);
        // Reaching the main screen is not enough; the IM connection must also authenticate.
        waitFor("IM login", () -> JUMPManager.getInstance().isAuthenticated());
    }

    @Test
    public void aRefusedTokenFallsBackToLogin() {
        registerAndLogin("13700000002", "pw0002");
        // The user id stays, but the token is one the server does not know.
        YZAppSession.getInstance().setToken("no-such-token");
        afterSplash(LoginActivity.class);
        assertEquals("登录异常，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits until the latest dialog is showing and has a view with the given title, and returns
     * it; the title also names the wait.
     */
    private static Dialog upgradeDialog(String title) {
        waitFor(title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && viewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionOffersItsDownload() {
        registerAndLogin("13700000003", "pw0003");
        // The server now reports version 2 with this download address.
        server.setLatestVersion(2L, "http://127.0.0.1/chat-2.apk");
        try {
            Activity main = afterSplash(MainActivity.class);
            clickText(upgradeDialog("更新提醒").getWindow().getDecorView(), "确定");
            // Confirming hands the address to whatever handles ACTION_VIEW.
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1/chat-2.apk", view.getDataString());
        } finally {
            // Reset even when an assertion fails, so other tests see no newer version.
            server.setLatestVersion(null, null);
        }
    }

    @Test
    public void withoutABrowserTheDownloadAddressIsCopied() {
        registerAndLogin("13700000004", "pw0004");
        server.setLatestVersion(2L, "http://127.0.0.1/chat-2.apk");
        try {
            Activity main = afterSplash(MainActivity.class);
            // With checks on, Robolectric throws ActivityNotFoundException for an intent nothing
            // resolves, as with no browser installed, which leads to the 更新失败 dialog.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            clickText(upgradeDialog("更新提醒").getWindow().getDecorView(), "确定");
            clickText(upgradeDialog("更新失败").getWindow().getDecorView(), "确定");
            ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
            // Confirming the failure dialog leaves the address as the clipboard's first item.
            assertEquals("http://127.0.0.1/chat-2.apk", clip.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            server.setLatestVersion(null, null);
        }
    }
}
