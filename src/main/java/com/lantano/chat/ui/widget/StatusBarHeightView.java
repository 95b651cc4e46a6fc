/*
 * Layout that accounts for the system status bar height, read from the platform dimension
 * "status_bar_height". With type 0 (the default) it measures exactly that tall, as a spacer. With
 * type 1 it keeps normal measurement and adds the height as top padding, so its content sits below
 * the status bar. Below KitKat the height is 0.
 */
package com.lantano.chat.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lantano.chat.R;

public class StatusBarHeightView extends LinearLayout {

    /**
     * Mode from the XML attribute: 0 gives a fixed status-bar-height spacer, 1 gives top padding,
     * and any other value measures normally with no added padding.
     */
    private int type;
    private int statusBarHeight;

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        int statusBarResourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A zero id means the dimension was not found, and the height then stays at its
            // default of 0.
            if (statusBarResourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(statusBarResourceId);
            }
        } else {
            statusBarHeight = 0;
        }
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            // Reads index 0 of the styleable, defaulting to spacer mode when the attribute is
            // unset.
            type = typedArray.getInt(0, 0);
            typedArray.recycle();
        }
        if (type == 1) {
            // Replaces any top padding from XML while keeping the other three sides.
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (type == 0) {
            // Height ignores both the height spec and the children. For example, the view is 63 px
            // tall whenever the status bar is 63 px. Width follows the parent's spec.
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), statusBarHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
