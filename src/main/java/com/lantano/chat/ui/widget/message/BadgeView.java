/*
 * Styles a TextView in code as a small red pill with white, centred, single-line text; callers set
 * only the text and the visibility.
 */
package com.lantano.chat.ui.widget.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 未读数角标：红底白字的圆角文字，callers set the text ("..." above 99) and the visibility.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        // A 9dp corner radius is half the 18dp minimum height, so a one-character badge is round
        // and longer text stretches into a pill.
        bg.setCornerRadius(9 * density);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // At least a circle of 18dp, wider for two digits.
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        int pad = (int) (4 * density);
        // Padding is horizontal only: 4dp each side keeps text off the rounded ends, while the
        // height is set by the minimum.
        setPadding(pad, 0, pad, 0);
    }
}
