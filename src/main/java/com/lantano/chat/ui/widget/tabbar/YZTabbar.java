/*
 * Horizontal row of tab buttons built at runtime, where each addTabItem call adds a YZTabButton
 * whose index is its child position at the time it is added. Tapping a tab first marks it as
 * selected through setCurrentTab and then notifies the listener. Badge updates and params lookups
 * use the same child index.
 */
package com.lantano.chat.ui.widget.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lantano.chat.entity.tabbar.TabParams;

/**
 * 底部TabBar,由n个tab按钮组成
 */
public class YZTabbar extends LinearLayout {

    private Context context;

    public YZTabbar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public YZTabbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {

    }


    public void addTabItem(final TabParams tabParams, final OnTabClickListener listener) {
        YZTabButton button = new YZTabButton(context);
        button.setParams(tabParams);
        // Read before addView, so the first tab gets 0, the second gets 1, and so on.
        final int position = getChildCount();
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(position);
                if (listener != null) {
                    listener.onTabClick(position);
                }
            }
        });
        addView(button);
    }

    public void setCurrentTab(int index) {
        // Every child is reset to status 1 before the chosen one is set to 2, so exactly one tab
        // ends up marked. Each child must be a YZTabButton or the cast throws, and an index with
        // no child makes getChildAt return null and throws a NullPointerException.
        for (int i = 0; i < getChildCount(); i++) {
            YZTabButton b = (YZTabButton) getChildAt(i);
            b.setCheckedStatus(1);
        }
        YZTabButton b = (YZTabButton) getChildAt(index);
        b.setCheckedStatus(2);
    }

    public void setBadgeNum(int index, int num) {
        YZTabButton b = (YZTabButton) getChildAt(index);
        b.setBadgeNum(num);
    }

    public TabParams getTabParams(int index) {
        YZTabButton b = (YZTabButton) getChildAt(index);
        return b.getParams();
    }

}
