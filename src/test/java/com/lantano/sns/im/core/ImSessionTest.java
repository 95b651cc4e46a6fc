/*
 * Checks the IM connection through the JUMPManager singleton against the test IM server: a login
 * with the token issued by the app login, a new session after the server closes the old one,
 * refusal of a second connect while one is underway, and the error for a bad token. Each test
 * registers its own number and waits on a Cb for the login's outcome.
 */
package com.lantano.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lantano.chat.AppTest;
import com.lantano.sns.im.config.CommonConstants;
import com.lantano.sns.im.config.YZPreferenceConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** The IM session logs in with the IM token that the app login issued, and comes back after a drop. */
public class ImSessionTest extends AppTest {

    @After
    public void release() {
        // Releases the singleton after each test so no connection or authenticated state carries
        // into the next.
        JUMPManager.getInstance().release();
    }

    @Test
    public void logsInAndReconnectsAfterTheConnectionDrops() {
        String uid = String.valueOf(registerAndLogin("13900000001", "pw123456"));
        startImLogin(uid).ok();
        assertTrue(JUMPManager.getInstance().isAuthenticated());
        assertTrue(server.im().isOnline(uid));

        // The old connection object is kept so the wait below can tell a new session from the
        // dropped one.
        Object dropped = JUMPManager.getInstance().getConnection();
        AtomicBoolean authed = new AtomicBoolean();
        // The receiver sets the flag when the JUMP_AUTHED broadcast arrives after a successful
        // authentication.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                authed.set(true);
            }
        }, new IntentFilter(CommonConstants.JUMP_AUTHED));
        server.im().close(uid, 0, "dropped");
        // The flag alone does not show a replaced connection; the identity check shows the manager
        // holds a different one.
        waitFor("a new session", () -> authed.get() && JUMPManager.getInstance().getConnection() != dropped);
        assertTrue(server.im().isOnline(uid));
    }

    @Test
    public void aConnectWhileAnotherIsUnderwayHearsAnError() {
        String uid = String.valueOf(registerAndLogin("13900000003", "pw123456"));
        Cb<Object> first;
        Cb<Object> second = new Cb<>();
        synchronized (server.im().store()) { // the IM server answers no login while this is held
            first = startImLogin(uid);
            waitFor("the first attempt connected", () -> JUMPManager.getInstance().isConnected());
            // While the first attempt is connected but not yet logged in, a synchronous connect
            // fails with 4004.
            JUMPManager.getInstance().connectSync(false, second);
            assertEquals(4004, second.error());
        }
        // Once the monitor is released the server answers, and the first attempt still succeeds.
        first.ok();
    }

    @Test
    public void aRefusedTokenEndsInTheAuthError() {
        String uid = String.valueOf(registerAndLogin("13900000002", "pw123456"));
        // Overwrites the stored IM token the login presents; the server refuses it with 4001 and
        // the user never shows online.
        YZPreferenceConfig.getInstance().setString("TOKEN", "not-a-token");
        assertEquals(4001, startImLogin(uid).error());
        assertFalse(JUMPManager.getInstance().isAuthenticated());
        assertFalse(server.im().isOnline(uid));
    }
}
