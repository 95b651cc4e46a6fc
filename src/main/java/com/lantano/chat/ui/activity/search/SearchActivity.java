/*
 * Searches users on a single screen: the topbar holds the text field and one SearchUserFragment
 * sits in the R.id.pagers container. The search icon and the keyboard's search action both pass
 * the field's text to that fragment through search(), and cancel hides the keyboard and closes the
 * screen. mSearchEdit comes from the topbar callback, and fragment from initPagers.
 */
package com.lantano.chat.ui.activity.search;

import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.fragment.search.SearchUserFragment;
import com.lantano.chat.ui.widget.topbar.YZTopbar;

/**
 * 类功能说明：搜索好友界面
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener {
    public static final int SEARCH_ALL_FLAG = 0x01;
    public static final int SEARCH_USER_FLAG = 0x02;
    public static final int SEARCH_GROUP_FLAG = 0x03;
    public static final int SEARCH_TOPIC_FLAG = 0x04;
    public static final int SEARCH_MESSAGE_FLAG = 0x05;

    public static final String SEARCH_CONTENT_KEY = "SEARCH_CONTENT_KEY";

    /**
     * The only route from this activity to the results page; search() does nothing while it is
     * null.
     */
    private SearchUserFragment fragment;

    private YZTopbar topbar;
    private EditText mSearchEdit;

    private InputMethodManager imm;


    @Override
    protected void initView() {
        // Used only by cancel to hide the keyboard.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initTopbar();
        initPagers();
    }

    private void initTopbar() {
        topbar = (YZTopbar) findViewById(R.id.search_topbar);
        topbar.setCustomFunc(new YZTopbar.CustomFunc() {
            @Override
            public View getView(ViewGroup container) {
                View view = LayoutInflater.from(SearchActivity.this)
                        .inflate(R.layout.view_topbar_search_edit, container);
                mSearchEdit = (EditText) view.findViewById(R.id.search_edit);
                mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                mSearchEdit.setOnEditorActionListener(SearchActivity.this);
                View searchCancel = findViewById(R.id.search_cancel);
                View searchIcon = findViewById(R.id.search_icon);
                searchCancel.setOnClickListener(SearchActivity.this);
                searchIcon.setOnClickListener(SearchActivity.this);
                return view;
            }
        });
        // mSearchEdit is assigned only inside getView, so setCustomFunc must have called it by
        // this point.
        mSearchEdit.setHint("请输入搜索用户的手机号");
    }

    private void initPagers() {
        fragment = new SearchUserFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.pagers, fragment);
        // The commit is queued rather than applied at once, and it does not throw if the activity
        // state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    private void search() {
        // There is no empty check here; an empty string is handed to the fragment as it is.
        String content = mSearchEdit.getText().toString();
        if (fragment != null) {
            fragment.search(content);
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The soft keyboard's search action comes without a key event
        if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
            // Non-ACTION_UP key events are consumed without a search, so a hardware Enter searches
            // once.
            return true;
        }

        search();
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_icon:
                search();
                break;

            case R.id.search_cancel:
                // The keyboard is closed before finish() while the field still has a window token.
                imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                event.getAction();
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }


}
