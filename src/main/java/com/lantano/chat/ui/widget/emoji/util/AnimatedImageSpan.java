package com.lantano.chat.ui.widget.emoji.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws whichever frame the wrapped drawable currently points at. The drawable must be an
 * AnimatedGifDrawable or the casts throw.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {
    private Drawable mDrawable;
    private Handler mHandler;
    private Runnable mTicker;
    // Whether the span was drawn since the last tick, and whether a tick is scheduled.
    private boolean mDrawn;
    private boolean mTicking = true;

    public AnimatedImageSpan(Drawable d) {
        mDrawable = d;

        // The Handler binds to the constructing thread's Looper. The first tick runs at once, then
        // each tick reschedules itself using the new frame's duration while the span is still being
        // drawn. A span no text shows stops ticking, and draw() starts the ticks again.
        mHandler = new Handler();
        mTicker = new Runnable() {

            @Override
            public void run() {
                ((AnimatedGifDrawable) mDrawable).nextFrame();
                mTicking = mDrawn;
                mDrawn = false;
                if (mTicking) {
                    mHandler.postDelayed(this, ((AnimatedGifDrawable) mDrawable).getFrameDuration());
                }
            }
        };
        mHandler.post(mTicker);
    }

    @Override
    public Drawable getDrawable() {
        return ((AnimatedGifDrawable) mDrawable).getDrawable();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            // The whole image sits above the baseline, so the line grows to fit its height.
            fm.ascent = -rect.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        // The width includes the frame's left inset, because bounds start at 4 rather than 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        // Puts the image's bottom on the line bottom. The implicit super() leaves the alignment at
        // ALIGN_BOTTOM.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
        mDrawn = true;
        if (!mTicking) {
            mTicking = true;
            mHandler.post(mTicker);
        }
    }
}
