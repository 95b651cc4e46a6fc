/*
 * Builds a two-page discovery screen: initView finds the top bar and the pager, inflates a tab
 * strip into the top bar, then gives the pager an adapter and links the tabs to it. PAGE_TAGS
 * supplies both the tab labels and the page count, which keeps the labels and the pages in step.
 */
package com.lantano.chat.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.ui.base.BaseFragment;
import com.lantano.chat.ui.fragment.main.DynamicFragment;
import com.lantano.chat.ui.widget.topbar.YZTopbar;

public class DiscoveryFragment extends BaseFragment {
    /**
     * Adding an entry here adds a page and a label, and every position past 0 gets a
     * DynamicFragment.
     */
    private static String[] PAGE_TAGS = { "圈子", "邀请" };
    private YZTopbar topbar;
    private ViewPager viewPager;
    private TabLayout tabs;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discovery;
    }

    @Override
    protected void initView(View view) {
        topbar = (YZTopbar) view.findViewById(R.id.topbar_discover);
        viewPager = (ViewPager) view.findViewById(R.id.pagers);
        // The order matters because initPages uses tabs, which is assigned only in initTopbar.
        initTopbar();
        initPages();
    }
    private void initTopbar() {
        final LayoutInflater mInflater = LayoutInflater.from(getmActivity());
        // With topbar as root, the layout is attached to it and the topbar itself is returned, so
        // the lookup below searches inside the topbar.
        View centerView = mInflater.inflate(R.layout.topbar_tabs, topbar);
        tabs = (TabLayout) centerView.findViewById(R.id.tags);
    }

    private void initPages() {
        FragmentPagerAdapter adapter = new DiscoverPageAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Labels are set after this call because it creates the tabs from the adapter, which
        // supplies no page titles.
        tabs.setupWithViewPager(viewPager);
        final int N = PAGE_TAGS.length;
        // getTabAt(i) exists for each i because the tab count equals getCount, which is
        // PAGE_TAGS.length.
        for (int i = 0; i < N; i++)
            tabs.getTabAt(i).setText(PAGE_TAGS[i]);
    }
    @Override
    protected void initData() {


    }

    private class DiscoverPageAdapter extends FragmentPagerAdapter {
        public DiscoverPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 is the GroupFragment page, and any other position is a DynamicFragment.
            return position == 0 ? new GroupFragment() : new DynamicFragment();
        }

        @Override
        public int getCount() {
            return PAGE_TAGS.length;
        }
    }
}
