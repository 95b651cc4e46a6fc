package com.lantano.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantano.chat.control.YZAppSession;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.stub.server.StandInServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the app runs under Robolectric from its manifest, pointed at one stand-in server
 * (started once, on free ports) through the settings the app reads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandInServer server;

    @Before
    public void pointAppAtServer() {
        // FileProvider keeps each authority's roots in a static cache, but every test has a data dir of its own
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
        // the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (server == null) {
            server = StandInServer.start(0, 0);
        }
        // the IM SDK's notifier outlives a test's app: a timer stopped with an earlier app starts again
        org.robolectric.util.ReflectionHelpers.setField(com.lantano.sns.im.core.YYIMDBNotifier.getInstance(), "timer",
                new java.util.Timer(true));
        org.robolectric.util.ReflectionHelpers.setField(com.lantano.sns.im.core.YYIMDBNotifier.getInstance(), "isRunning", false);
        // an exception on a background thread is reported, instead of the crash reporter ending the test JVM
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        YZPreferenceConfig config = YZPreferenceConfig.getInstance();
        config.setString("APP_SERVER_URL", server.address());
        config.setString("APP_SERVER_SCHEME", "http");
        config.setString("IM_SERVER", "127.0.0.1");
        config.setString("IM_SERVER_PORT", String.valueOf(server.im().port()));
        config.setString("IM_SERVER_NAME", server.im().store().domain);
        config.setString("IM_SHORT_SCHEME", "http");
        config.setString("IM_SHORT_SERVER", server.address());
        config.setString("DOWNLOAD_FILE_SERVER", server.address() + "/sysadmin/rest/resource");
    }

    /** Runs the main looper (its clock kept with real time) until the condition holds, for at most 1500 steps of 20 ms. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // counted in steps: the test's clocks are Robolectric's and move with the looper
        for (int step = 0; step < 1500; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The activity the given one started last, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return start(type, intent);
    }

    /** Registers a user on the stand-in through the app's own client and leaves the app logged in as that user. */
    protected static long registerAndLogin(String mobile, String password) {
        com.lantano.chat.control.YZAppServer.sendSMSCode(mobile, null);
        waitFor("sms code", () -> server.lastSmsCode(mobile) != null);
        final boolean[] done = new boolean[1];
        com.lantano.chat.control.YZAppServer.registerUser(mobile, password, server.lastSmsCode(mobile),
                new com.lantano.chat.control.listener.YZAppCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(int code, String msg) {
                        fail("register failed " + code + " " + msg);
                    }
                });
        waitFor("register", () -> done[0]);
        return YZAppSession.getInstance().getUserId();
    }

    /** The texts that the activity's window shows. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
