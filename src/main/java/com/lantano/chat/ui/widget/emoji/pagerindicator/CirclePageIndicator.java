/*
 * Draws one small dot for each page of a ViewPager, in a row centred in the view, with the
 * selected page's dot in a different color. setViewPager registers this view as the pager's
 * page-change listener and reads the current item. onPageSelected then stores the new position and
 * redraws. The dot count is read from the pager's adapter on every draw, so a missing pager or
 * adapter draws nothing.
 */
package com.lantano.chat.ui.widget.emoji.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 表情翻页的圆点指示器：one dot per page, the current page filled dark.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private int currentPage;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dot radius is 3dp, for example 6px at density 2.
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // The view detaches from the previous pager so that pager stops moving this indicator.
            viewPager.removeOnPageChangeListener(this);
        }
        // The argument must not be null, because the listener is added to it directly.
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one dot plus vertical padding and one extra pixel. With a 6px radius and
        // no padding, that is 13px; resolveSize still obeys an exact or at-most height from the
        // parent.
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom() + 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        // A single page needs no indicator.
        if (count <= 1) return;
        float gap = radius * 4;
        // Dot centres are 4 radii apart and the row is centred on the full width. For a 300px
        // view, 5 pages and a 6px radius: gap = 24, row span = 96, startX = 102, giving centres at
        // 102, 126, 150, 174 and 198.
        float startX = (getWidth() - gap * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == currentPage ? 0xFF888888 : 0xFFDDDDDD);
            canvas.drawCircle(startX + gap * i, cy, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
