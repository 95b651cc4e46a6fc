package com.lantano.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantano.chat.control.YZAppSession;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.listener.YYIMSimpleCallBack;
import com.lantano.stub.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
    private static long seq = System.nanoTime() / 1000 % 100_000_000L;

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
        // the IM SDK's and the app's notifiers outlive a test's app: a timer stopped with an earlier app starts again
        for (Object notifier : new Object[]{com.lantano.sns.im.core.YYIMDBNotifier.getInstance(),
                com.lantano.chat.control.YZDBNotifier.getInstance()}) {
            org.robolectric.util.ReflectionHelpers.setField(notifier, "timer", new java.util.Timer(true));
            org.robolectric.util.ReflectionHelpers.setField(notifier, "isRunning", false);
        }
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
        T activity = controller.setup().get();
        shown.add(activity);
        return activity;
    }

    /** The screens start showed; their windows close with the test, so no late callback lays them out after it. */
    private static final List<Activity> shown = new ArrayList<>();

    @After
    public void closeWindows() {
        for (Activity activity : shown) {
            View decor = activity.getWindow().getDecorView();
            if (decor.isAttachedToWindow()) activity.getWindowManager().removeViewImmediate(decor);
        }
        shown.clear();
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

    /** A mobile number no user of the server has yet. */
    protected static String newMobile() {
        synchronized (server.store()) {
            String m;
            do {
                m = String.format("176%08d", ++seq % 100_000_000L);
            } while (server.store().userByMobile(m) != null);
            return m;
        }
    }

    /** One call to the app server's API as token's user; answers its envelope {code,msg,data}. */
    protected static JSONObject api(String method, String path, String token, Object body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.address() + "/appsrv/rest/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) c.setRequestProperty("Authorization", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A call to the app server's API that fails unless the server answers code 200; answers its data. */
    protected static JSONObject apiData(String method, String path, String token, Object body) {
        JSONObject res = api(method, path, token, body);
        assertEquals(path + " " + res, 200, res.getIntValue("code"));
        return res.getJSONObject("data");
    }

    /** Starts the app's IM login as uid (as YZAppSession.afterLogin does); its callback. */
    protected static Cb<Object> startImLogin(String uid) {
        Cb<Object> login = new Cb<>();
        YYIMSessionManager.getInstance().login(uid, login);
        return login;
    }

    /** A callback that records the outcome; ok()/error() wait for it (running the main looper). */
    public static class Cb<T> extends YYIMSimpleCallBack<T> {
        public volatile boolean done;
        public volatile T value;
        public volatile int code;
        public volatile String msg;
        public volatile boolean failed;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onError(int errno, String errMsg) {
            code = errno;
            msg = errMsg;
            failed = true;
            done = true;
        }

        public T ok() {
            waitFor("callback", () -> done);
            if (failed) fail("failed: " + code + " " + msg);
            return value;
        }

        public int error() {
            waitFor("callback", () -> done);
            assertEquals("expected an error", true, failed);
            return code;
        }
    }

    /** The visible view showing text under root, null if none. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the view showing text, or its nearest clickable parent, or the list item it is in. */
    protected static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
