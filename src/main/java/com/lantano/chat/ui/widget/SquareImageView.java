/*
 * Image view measured as a square, with its height taking the width's constraints.
 */
package com.lantano.chat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so height is measured against the same
        // limits as width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
