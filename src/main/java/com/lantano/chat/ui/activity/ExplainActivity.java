/*
 * Shows a page in a WebView, with the page and the topbar title taken from the launching Intent's
 * extras. The URL extra may hold either an address or raw HTML. A value starting with '<' and
 * ending with '>' is rendered directly, and anything else is loaded as a URL with a client that
 * keeps web links in the view. An empty URL extra closes the screen at once.
 */
package com.lantano.chat.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantano.chat.R;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;

/**
 * 一族说明，免责声明
 */
public class ExplainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra keys the launching Intent uses for the page content and the topbar title.
     */
    public static final String URL = "URL";
    public static final String YIZU_EXPLAIN_TITLE = "YIZU_EXPLAIN_TITLE";

    private WebView webView;


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initView() {
        initTopbar();
        initViewsAndEvents();
    }

    private void initTopbar(){
        YZTopbar topbar = (YZTopbar) findViewById(R.id.chat_topbar);
        topbar.addTextFunc(3,getIntent().getStringExtra(YIZU_EXPLAIN_TITLE), Color.BLACK);
        topbar.addImageFunc(2, R.drawable.left_arrow, new YZTopbar.OnClickAction() {
            @Override
            public void onAction(int actionId) {
                finish();
            }
        });
    }

    private void initViewsAndEvents() {

        webView = (WebView) findViewById(R.id.web_view);
        setWebView(webView);
    }

    /**
     * 设置网页内容
     *
     * @param webView1
     */
    private void setWebView(final WebView webView1) {
        WebSettings webSettings = webView1.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra(URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        //直接加载html数据
        if(url.startsWith("<") && url.endsWith(">")){
            loadHtml(url);
        }else{
            webView1.loadUrl(url);
            webView1.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            webView1.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url1) {
                    // A null URL is left to the WebView's default handling.
                    if (url1 == null) {
                        return false;
                    }
                    try {
                        // http and https links stay in this WebView; any other scheme is handed to
                        // the system as an ACTION_VIEW Intent.
                        if (url1.startsWith("http:") || url1.startsWith("https:")) {
                            view.loadUrl(url1);
                            return true;
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        // If starting the Intent throws, for example when no app handles the
                        // scheme, the error is swallowed and returning true still stops the
                        // WebView from loading it.
                        return true;
                    }

                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling on any SSL error stops loading that page.
                    handler.cancel();
                }
            });
        }
    }

    private void loadHtml(String data){
        // A null base URL and history URL are passed, and the HTML is decoded as utf-8.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_explain;
    }
}
