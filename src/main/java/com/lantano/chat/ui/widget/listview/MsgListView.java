/*
 * A ListView that turns vertical drags into load requests. A drag downward of more than
 * pullDistance while the list is at the top shows the header spinner and calls onHeadLoad. A drag
 * upward of the same distance at the bottom calls onFootLoad at most once per gesture. Both
 * directions stay off until enabled through their setters. A head load blocks further head loads
 * until the caller calls stopPullDownLoading(). Every touch event still reaches ListView, so
 * normal scrolling continues.
 */
package com.lantano.chat.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * 聊天消息列表：在顶部下拉时显示加载圈并回调 onHeadLoad（加载更早的消息），在底部上拉时回调 onFootLoad。
 * The header row is always present (one header row before the messages).
 */
public class MsgListView extends ListView {

    public interface OnPullLoadListener {
        /** 下拉加载 */
        void onHeadLoad();

        /** 上拉加载 */
        void onFootLoad();
    }

    private OnPullLoadListener pullLoadListener;
    private boolean pullDownEnable, pullUpEnable;
    private boolean pullDownLoading;
    /** 本次手势是否已触发过上拉 */
    private boolean footTriggered;
    private final FrameLayout headerView;
    private final ProgressBar headerProgress;
    private float downY;
    /**
     * The drag threshold is measured from the finger-down point: 40dp, or 120px at density 3.
     */
    private final int pullDistance;

    public MsgListView(Context context) {
        this(context, null);
    }

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        pullDistance = (int) (40 * density);
        headerView = new FrameLayout(context);
        headerProgress = new ProgressBar(context);
        int size = (int) (28 * density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        lp.topMargin = lp.bottomMargin = (int) (6 * density);
        headerProgress.setVisibility(View.GONE);
        headerView.addView(headerProgress, lp);
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The header is a non-selectable row added before any adapter. It becomes list position 0,
        // which is why isAtTop checks position 0 and getCount() includes it.
        addHeaderView(headerView, null, false);
    }

    public void setOnPullLoadListener(OnPullLoadListener listener) {
        this.pullLoadListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        this.pullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        this.pullUpEnable = enable;
    }

    /**
     * Returns the header's laid-out height, which is 0 before the first layout.
     */
    public int getHeaderViewHeight() {
        return headerView.getHeight();
    }

    /**
     * 结束下拉加载，隐藏加载圈
     */
    public void stopPullDownLoading() {
        pullDownLoading = false;
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * 开始下拉加载（已在加载时忽略）
     */
    private void startPullDownLoading() {
        // Without a listener nothing starts, so the spinner never shows with nobody to stop it.
        if (pullDownLoading || pullLoadListener == null) return;
        pullDownLoading = true;
        headerProgress.setVisibility(View.VISIBLE);
        pullLoadListener.onHeadLoad();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Each new gesture may trigger onFootLoad again.
                footTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // dy is positive when the finger moved down. At density 3, a 130px downward move
                // with the list at the top starts a head load; a 130px upward move at the bottom
                // fires onFootLoad instead.
                if (pullDownEnable && dy > pullDistance && isAtTop()) {
                    startPullDownLoading();
                } else if (pullUpEnable && !footTriggered && -dy > pullDistance && isAtBottom()
                        && pullLoadListener != null) {
                    footTriggered = true;
                    pullLoadListener.onFootLoad();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // The list counts as at the top when the header row is first and fully shown, or when
        // there are no children at all.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isAtBottom() {
        int count = getChildCount();
        // Because getCount() includes the header, a list with no messages has last position 0, and
        // the header row alone can satisfy the bottom check.
        return getLastVisiblePosition() == getCount() - 1
                && (count == 0 || getChildAt(count - 1).getBottom() <= getHeight() - getPaddingBottom());
    }
}
