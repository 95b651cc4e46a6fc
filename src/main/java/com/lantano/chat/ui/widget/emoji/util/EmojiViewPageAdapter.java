/*
 * Pages through a list of GridViews built elsewhere. instantiateItem adds the view at a position
 * to the container and returns that view as the page key, isViewFromObject matches by identity,
 * and destroyItem removes the view again, so the adapter itself creates no views.
 */
package com.lantano.chat.ui.widget.emoji.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class EmojiViewPageAdapter extends PagerAdapter {
    // 界面列表
    private List<GridView> mViews;

    public EmojiViewPageAdapter(List<GridView> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View gv = mViews.get(position);
        container.addView(gv);
        return gv;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
