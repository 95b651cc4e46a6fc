/*
 * Scroll listener that calls onFootLoad when scrolling stops with the last item fully visible, but
 * only if the last scroll step moved the content upward (dy > 0). onScrolled records the direction
 * on each step, and onScrollStateChanged reads it once the state becomes idle, so the two
 * callbacks share the isSlidingUp flag.
 */
package com.lantano.chat.ui.widget.loadmore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class OnFooterLoadListener extends RecyclerView.OnScrollListener {

    private boolean isSlidingUp;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 当不滚动时
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // 获取最后一个完全显示的ItemPosition
            if (isBottom(recyclerView) && isSlidingUp) { // 判断是否到底部且是向上滑动
                onFootLoad();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Overwritten on every step, so only the final delta before idle counts; a zero dy clears
        // the flag.
        isSlidingUp = dy > 0;
    }


    private boolean isBottom(RecyclerView recyclerView) {

        // Assumes a LinearLayoutManager; any other layout manager makes this cast throw
        // ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        // With 10 items this is true only when position 9 is fully shown; an empty list gives -1
        // == -1 (NO_POSITION), so it also counts as the bottom.
        return lastCompletelyVisibleItemPosition == itemCount - 1;
    }

    public abstract void onFootLoad();
}
