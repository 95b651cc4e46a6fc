/*
 * Text view that thickens its glyphs by drawing them with fill plus a 2-pixel stroke, which gives
 * a weight between regular and bold.
 */
package com.lantano.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

public class MediumBoldTextView extends AppCompatTextView {

    /**
     * Stroke width in raw pixels, not scaled by screen density.
     */
    private static final int BORDER_WIDTH = 2;

    public MediumBoldTextView(Context context) {
        super(context);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke settings are reapplied on every draw, right before the superclass renders the
        // text with this same paint object.
        TextPaint paint = getPaint();
        //描边宽度
        paint.setStrokeWidth(BORDER_WIDTH);
        //描边风格
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        //绘制图形
        super.onDraw(canvas);
    }
}
