/*
 * Hosts a single WebViewFragment that loads the address passed in the URL extra. The fragment is
 * created on resume only while the container is empty, and the back key is handed entirely to the
 * fragment's back method instead of the activity's default handling.
 */
package com.lantano.chat.ui.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lantano.chat.R;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.base.BaseFragment;
import com.lantano.chat.ui.fragment.WebViewFragment;

public class WebViewActivity extends BaseActivity {
    public static final String ORIENTATION = "ORIENTATION";
    public static final String URL = "URL";
    public static final String TITLE = "TITLE";

    public WebViewActivity() {
    }

    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    /**
     * Left empty: the page fragment is attached in onResume instead.
     */
    protected void initView() {
    }

    /**
     * A resume with no fragment shown builds a fresh fragment and pushes a back-stack entry. The extra key "URL"
     * matches the URL constant.
     */
    protected void onResume() {
        super.onResume();
        // Returning here keeps a later resume, once the fragment exists, from stacking a second
        // page over it.
        if (this.getSupportFragmentManager().findFragmentById(R.id.main_fragment) != null) {
            return;
        }

        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setCurUrl(this.getIntent().getStringExtra("URL"));
        this.changeFragment(webViewFragment);
    }

    public void changeFragment(BaseFragment fragment) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace swaps whatever sits in main_fragment; the tag is the fragment's simple class
        // name and the back-stack entry has no name.
        transaction.replace(R.id.main_fragment, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    public void onBackPressed() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The fragment found here is the one onResume attached; all back navigation is left to it
        // and super.onBackPressed is never called.
        WebViewFragment fragment = (WebViewFragment) fragmentManager.findFragmentById(R.id.main_fragment);
        fragment.back();
    }
}
