/*
 * Tests the login screen's protocol line and the ExplainActivity page it opens. openLink finds the
 * one clickable span covering a given text, clicks it, and takes the activity that click starts.
 * The first test follows both links and checks each page's visible title and the URL its WebView
 * loaded, which is built from the test server's address. The second test starts the page directly
 * with a URL extra and checks how its WebViewClient handles http and non-http links. It also
 * checks that a page started without an address finishes.
 */
package com.lantano.chat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantano.chat.AccountTest;
import com.lantano.chat.R;
import com.lantano.chat.ui.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The agreement and privacy pages, opened from the login screen's protocol line, in ExplainActivity. */
public class ExplainActivityTest extends AccountTest {

    /** Clicks the protocol line's link over the text and returns the page it opens. */
    private static ExplainActivity openLink(LoginActivity login, String text) {
        TextView line = login.findViewById(R.id.protocol_tv);
        Spanned spanned = (Spanned) line.getText();
        // The assertions below require the link to start exactly at this index and end after the
        // text. A span covering the whole line or only part of the text therefore fails instead of
        // being clicked.
        int at = spanned.toString().indexOf(text);
        ClickableSpan[] links = spanned.getSpans(at, at + text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(at, spanned.getSpanStart(links[0]));
        assertEquals(at + text.length(), spanned.getSpanEnd(links[0]));
        // The TextView is passed as the clicked widget, which is what a real tap on the span hands
        // to onClick.
        links[0].onClick(line);
        return next(login, ExplainActivity.class);
    }

    @Test
    public void theProtocolLinksShowTheServersPages() {
        LoginActivity login = loginScreen();
        // The agreement link text. The page must show its title and load the permission page from
        // the same server the test talks to.
        ExplainActivity agreement = openLink(login, "示例用户协议");
        assertTrue(visibleTexts(agreement).contains("许可协议"));
        assertEquals("http://" + server.address() + "/yzappserver/privacy/permission.html",
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The second link is clicked on the same login screen, and openLink takes the newly
        // started activity each time.
        ExplainActivity privacy = openLink(login, "隐私政策");
        assertTrue(visibleTexts(privacy).contains("隐私保护指引"));
        assertEquals("http://" + server.address() + "/yzappserver/privacy/privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void webLinksStayInsideOthersGoOutAndNoAddressCloses() {
        ExplainActivity page = start(ExplainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ExplainActivity.class).putExtra(ExplainActivity.URL, "http://" + server.address() + "/yzappserver/privacy/privacy.html"));
        WebView web = page.findViewById(R.id.web_view);
        // Returning true means the client handled the link itself. For an http address it loads
        // the link in the same WebView, which the next assertion checks.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/other.html"));
        assertEquals("http://127.0.0.1/other.html", shadowOf(web).getLastLoadedUrl());
        // A non-http scheme is not loaded in the WebView. It goes out as an ACTION_VIEW intent
        // carrying the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent out = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("tel:10086", out.getDataString());
        // Without the URL extra the activity is already finishing right after start.
        assertTrue(start(ExplainActivity.class).isFinishing());
    }
}
