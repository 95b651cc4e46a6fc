/*
 * Scroll view that takes a touch gesture away from its children once the finger has moved
 * vertically more than the system touch slop since going down.
 */
package com.lantano.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class TalkScrollView extends ScrollView {

    /**
     * Touch slop in pixels, scaled for this display's density.
     */
    private int mTouchSlop;
    private float downY;

    public TalkScrollView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TalkScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TalkScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y, so the distance is measured in screen coordinates rather than
                // relative to the view.
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the slop (for example a 20 px move with a 16 px slop), returning true takes
                // the gesture for scrolling; smaller moves still reach the children, for example
                // as taps.
                if (Math.abs(ev.getRawY() - downY) > mTouchSlop) return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
