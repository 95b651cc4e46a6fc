/*
 * Draws a round percentage indicator: a faint full ring, a white arc running clockwise from the
 * top that follows the progress, and the number centered inside. setProgress clamps the value and
 * requests a redraw. onDraw recomputes the ring bounds from the current size on every draw.
 */
package com.lantano.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度：a grey ring, a white arc for the progress (0-100) and the percentage in the middle.
 */
public class ProgressCircle extends View {

    private int progress;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ProgressCircle(Context context) {
        this(context, null);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke so the ring is not clipped at the edges; at density
        // 2 the 6 px stroke gives a 3 px inset.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        ringPaint.setColor(0x66FFFFFF);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        // The sweep starts at -90°, the top; progress 25 sweeps 90° and ends at the right side.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, ringPaint);
        // Ascent is negative, so subtracting half of descent+ascent moves the baseline down and
        // centers the text vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
    }
}
