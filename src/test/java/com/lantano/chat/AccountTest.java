package com.lantano.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantano.chat.ui.activity.login.LoginActivity;
import com.lantano.sns.im.core.JUMPManager;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

/** Base of the account jobs' tests: screen helpers, and the IM connection that a login opens closed after each. */
public abstract class AccountTest extends AppTest {

    @After
    public void closeIm() {
        JUMPManager.getInstance().release();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and runs the looper until the activity has started the given one, then shows that. */
    protected static <T extends Activity> T clickTo(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Clicks the view and runs the looper until a new toast shows the text. */
    protected static void clickForToast(Activity activity, int id, String toast) {
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        waitFor("toast " + toast, () -> ShadowToast.shownToastCount() > shown
                && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The login screen, where every account job but the splash's starts; no session saved. */
    protected static LoginActivity loginScreen() {
        com.lantano.chat.control.YZAppSession.getInstance().clearUser();
        return start(LoginActivity.class);
    }

    /** Types the mobile, clicks the screen's code button and returns the code the stand-in's SMS gateway sent. */
    protected static String requestCode(Activity activity, int mobileId, String mobile) {
        String before = server.lastSmsCode(mobile);
        type(activity, mobileId, mobile);
        activity.findViewById(R.id.get_code_btn).performClick();
        waitFor("sms code", () -> server.lastSmsCode(mobile) != null && server.lastSmsCode(mobile) != before);
        return server.lastSmsCode(mobile);
    }

    /** Clicks the view that shows the text, in the view tree under root (a touch there goes to the nearest one
     * that takes clicks). */
    protected static void clickText(View root, String text) {
        View view = viewShowing(root, text);
        if (view == null) {
            fail("no view shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The view that shows the text in the tree under view, or null. */
    protected static View viewShowing(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
