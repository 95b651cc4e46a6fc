/*
 * Runs one search box over four search pages: the topbar hosts the text field, and a ViewPager
 * with tabs shows one SearchBaseFragment per page. initView must build the fragments list before
 * the adapter reads it, and must attach the adapter before the tabs are created from it. A query
 * starts from the keyboard's search action or the search icon and goes to the fragment on the
 * current page; turning to another page re-runs the same text there. The shared fragments list is
 * read by the adapter and updated by it when the pager creates or restores pages. Cancel hides the
 * keyboard and closes the screen.
 */
package com.lantano.chat.ui.activity.search;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.lantano.chat.ui.fragment.search.SearchAllFragment;
import com.lantano.chat.ui.fragment.search.SearchBaseFragment;
import com.lantano.chat.ui.fragment.search.SearchMessageFragment;
import com.lantano.chat.ui.fragment.search.SearchTopicFragment;
import com.lantano.chat.ui.fragment.search.SearchUserFragment;
import com.lantano.chat.ui.widget.topbar.YZTopbar;

import java.util.ArrayList;
import java.util.List;

/**
 * @类功能说明: 全局search布局
 */
public class MultiSearchActivity extends BaseActivity
        implements TextView.OnEditorActionListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    public static final int SEARCH_ALL_FLAG = 0x01;
    public static final int SEARCH_USER_FLAG = 0x02;
    public static final int SEARCH_GROUP_FLAG = 0x03;
    public static final int SEARCH_TOPIC_FLAG = 0x04;
    public static final int SEARCH_MESSAGE_FLAG = 0x05;

    public static final String SEARCH_CONTENT_KEY = "SEARCH_CONTENT_KEY";

    /**
     * Backs the pager, one entry per page in tab order; instantiateItem swaps entries for the
     * fragments actually attached, so getItem always yields the live instance.
     */
    private List<SearchBaseFragment> fragments = new ArrayList<>();
    private SearchPagerAdapter adapter;

    private YZTopbar topbar;
    private EditText mSearchEdit;
    private ViewPager pagers;
    private TabLayout tabs;

    /**
     * Index i labels tab i; this array must not be longer than fragments, because getTabAt returns
     * null for an index with no tab and the label loop would then throw.
     */
    private String[] tabLabel = new String[]{"全部", "话题", "用户", "聊天记录"};
    private InputMethodManager imm;

    @Override
    protected void initView() {
        // Kept so cancel can close the soft keyboard before finishing.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initTopbar();
        // Order matters: getCount and getItem read fragments as soon as initPagers sets the
        // adapter, and initTabs needs the adapter in place so setupWithViewPager has pages to make
        // tabs from.
        initFragments();
        initPagers();
        initTabs();
    }

    private void initTopbar() {
        topbar = (YZTopbar) findViewById(R.id.search_topbar);
        topbar.setCustomFunc(new YZTopbar.CustomFunc() {
            @Override
            public View getView(ViewGroup container) {
                View view = LayoutInflater.from(MultiSearchActivity.this)
                        .inflate(R.layout.view_topbar_search_edit, container);
                mSearchEdit = (EditText) view.findViewById(R.id.search_edit);
                // Makes the keyboard show a search key, whose press arrives in onEditorAction.
                mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                mSearchEdit.setOnEditorActionListener(MultiSearchActivity.this);

                View searchCancel = findViewById(R.id.search_cancel);
                View searchIcon = findViewById(R.id.search_icon);
                searchCancel.setOnClickListener(MultiSearchActivity.this);
                searchIcon.setOnClickListener(MultiSearchActivity.this);

                return view;
            }
        });
        // mSearchEdit is assigned only inside getView, so this line relies on setCustomFunc having
        // run that callback already.
        mSearchEdit.setHint("请输入关键字");
    }

    private void initPagers() {
        pagers = (ViewPager) findViewById(R.id.pagers);
        adapter = new SearchPagerAdapter(getSupportFragmentManager());

        pagers.addOnPageChangeListener(this);
        pagers.setAdapter(adapter);
    }

    private void initTabs() {
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.main_green));
        tabs.setTabMode(TabLayout.MODE_FIXED);
        // Creates one tab per adapter page; the adapter has no getPageTitle override, so the
        // labels are set in the loop below.
        tabs.setupWithViewPager(pagers);

        for (int i = 0; i < tabLabel.length; i++) {
            tabs.getTabAt(i).setText(tabLabel[i]);
        }
    }

    /**
     * The list order sets the page and tab order, matching tabLabel: all, topic, user (index 2,
     * see onPageSelected), message.
     */
    private void initFragments() {
        /* 全部 */
        fragments.add(new SearchAllFragment());
        /* 话题 */
        fragments.add(new SearchTopicFragment());
        /* 用户   */
        fragments.add(new SearchUserFragment());
        /* 聊天记录 */
        fragments.add(new SearchMessageFragment());
    }

    private void search() {
        String content = mSearchEdit.getText().toString();
        // Only an empty field is refused; text made only of spaces still goes to the fragment.
        if (content.length() > 0) {
            // With the pager on page 1, this reaches the topic fragment that is on screen, even
            // after a restore, because instantiateItem put it at index 1.
            SearchBaseFragment baseFragment = (SearchBaseFragment) adapter.getItem(pagers.getCurrentItem());
            if (baseFragment != null) baseFragment.search(content);
        } else {
            showToast("请输入要搜索的内容");
        }
    }

    /**
     * Switching pages re-runs the current text on the newly shown fragment, so all tabs stay in
     * step with one query.
     */
    @Override
    public void onPageSelected(int position) {
        String content = mSearchEdit.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            ((SearchBaseFragment) adapter.getItem(position)).search(content);
        }

        if (TextUtils.isEmpty(content)) {
            // Index 2 is the user page, which is searched by phone number, so its hint asks for
            // one; the hint is only updated while the field is empty.
            String strHint = position == 2 ? "请输入用户手机号" : "请输入关键字";
            mSearchEdit.setHint(strHint);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The soft keyboard's search action comes without a key event
        if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
            // Events other than ACTION_UP are swallowed, so a hardware Enter runs one search, on
            // release.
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
                // Hide the keyboard first, while the field still has a window token.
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
        return R.layout.activity_multi_search;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Pages come straight from the shared fragments list; the adapter keeps no copy, so changes to
     * the list must be followed by notifyDataSetChanged. instantiateItem puts the fragment the
     * pager actually shows, which may be one the FragmentManager restored, back into the list.
     */
    public class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SearchBaseFragment fragment = (SearchBaseFragment) super.instantiateItem(container, position);
            // Example: after a restore the pager gets back the old topic fragment at position 1,
            // and this replaces the new one from initFragments so searches go to the visible page.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // fragments is set where it is declared, so the usual count is its size, four.
            return fragments != null ? fragments.size() : 0;
        }
    }

}
