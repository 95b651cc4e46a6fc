/*
 * Hosts a WebView that loads curUrl once its view is built, either as a URL or as raw HTML. curUrl
 * follows link navigation through shouldOverrideUrlLoading. back steps through the WebView history
 * before finishing the host activity.
 */
package com.lantano.chat.ui.fragment;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantano.chat.R;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.base.BaseFragment;

public class WebViewFragment extends BaseFragment {
private WebView webView;
    /**
     * Default page, loaded if nothing else was set before initView.
     */
    private String curUrl = "http://im.example";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_webview;
    }

    public void setCurUrl(String curUrl) {
        // Only stores the value and does not load it, so it takes effect only if called before
        // initView.
        this.curUrl = curUrl;
    }

    private void loadUrl(String url) {
        if (webView != null) {
            // Strings that IMHelper does not treat as absolute URLs are loaded as HTML markup
            // instead.
            if (IMHelper.isAbsoluteUrl(url)) {
                webView.loadUrl(url);
            } else {
                webView.loadData(url, "text/html", "utf-8");
            }
            // Stored even when the content was HTML, so curUrl may hold markup rather than an
            // address.
            this.curUrl = url;
        }
    }

    public void back() {
        // Relies on initView having run, since webView is assigned there.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    protected void initView(View view) {
        webView = (WebView) view.findViewById(R.id.fragment_webview);
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        // The cache is cleared each time the view is built, so pages are fetched again rather than
        // reused.
        webView.clearCache(true);
        webView.destroyDrawingCache();
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                curUrl = url;
                // Returning the default lets the WebView load the link itself; curUrl records it
                // first.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        loadUrl(curUrl);
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before its view was ever created.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

}
