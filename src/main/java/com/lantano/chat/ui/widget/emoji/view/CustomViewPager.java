/*
 * Lets a nested ViewPager child keep horizontal drags, and gives them to this outer pager only
 * when the child cannot move any further that way.
 */
package com.lantano.chat.ui.widget.emoji.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CustomViewPager extends ViewPager {
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 解决滑动冲突
	 */
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v != this && v instanceof ViewPager) {
			ViewPager vp = (ViewPager) v;
			int i = vp.getCurrentItem();// 当前要显示的ViewPager控件当前显示的item
			// vp.getAdapter().getCount():ViewPager要显示的控件pagerAdapter的总的数据的个数
			if ((i == vp.getAdapter().getCount() - 1) && dx < 0
					|| (i == 0) && dx > 0) {// 当属于滑动出界的情形的时候，当前页面仍不能滑动，
				return false;
			} else {
				return true;
			}
		} else {
			return super.canScroll(v, checkV, dx, x, y);
		}
	}
}
