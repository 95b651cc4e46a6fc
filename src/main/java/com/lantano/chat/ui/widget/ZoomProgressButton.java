/*
 * Record button drawn in onDraw from two fractions, zoom and progress, each driven by its own
 * ValueAnimator. enlargeBtn reports onBtnStartEnlarge and grows the button over 200 ms. Only when
 * that grow finishes does the linear progress animator start, reporting progressStart and, at its
 * end, progressEnd. narrowBtn sets progress to 0, shrinks the button and reports onnEndNarrowBtn
 * when the shrink ends. A new zoom removes the running one's listeners before cancelling it, so an
 * interrupted grow never goes on to start the progress.
 */
package com.lantano.chat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lantano.chat.R;

/**
 * 拍摄按钮：长按录像时放大并沿外圈走进度（mMaxMillSecond 走满一圈），松手后缩回。
 */
public class ZoomProgressButton extends View {

    public interface ProgressListener {
        /** 进度走满 */
        void progressEnd();

        /** 缩小动画结束 */
        void onnEndNarrowBtn();

        /** 进度开始 */
        void progressStart();

        /** 开始放大 */
        void onBtnStartEnlarge();
    }

    private static final int ZOOM_DURATION = 200;
    /** 放大后的倍数 */
    private static final float MAX_SCALE = 1.3f;

    private ProgressListener progressListener;
    /**
     * Duration of one full circle in ms. It is read when the progress animator starts, so a change
     * applies from the next run.
     */
    private int mMaxMillSecond = 15000;
    /** 0..1 的缩放进度 */
    private float zoom;
    /** 0..1 的录制进度 */
    private float progress;
    private ValueAnimator zoomAnimator;
    private ValueAnimator progressAnimator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ZoomProgressButton(Context context) {
        this(context, null);
    }

    public ZoomProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setmMaxMillSecond(int mMaxMillSecond) {
        this.mMaxMillSecond = mMaxMillSecond;
    }

    /**
     * 放大按钮，放大结束后开始走进度
     */
    public void enlargeBtn() {
        if (progressListener != null) {
            progressListener.onBtnStartEnlarge();
        }
        startZoom(1f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startProgress();
            }
        });
    }

    /**
     * 缩小按钮并清空进度
     */
    public void narrowBtn() {
        progress = 0;
        startZoom(0f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (progressListener != null) {
                    progressListener.onnEndNarrowBtn();
                }
            }
        });
    }

    /**
     * 停止进度，不再回调 progressEnd
     */
    public void onDestroy() {
        if (progressAnimator != null) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
            // would report progressEnd.
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    private void startZoom(float target, AnimatorListenerAdapter endListener) {
        if (zoomAnimator != null) {
            // A cancelled zoom must not fire its end action (e.g. start the progress after release).
            zoomAnimator.removeAllListeners();
            zoomAnimator.cancel();
        }
        // Starts from the current zoom, so a reversal mid-animation stays smooth: narrowBtn at
        // zoom 0.4 animates 0.4 to 0, still over the full 200 ms.
        zoomAnimator = ValueAnimator.ofFloat(zoom, target);
        zoomAnimator.setDuration(ZOOM_DURATION);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                zoom = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        zoomAnimator.addListener(endListener);
        zoomAnimator.start();
    }

    private void startProgress() {
        // Drops any earlier progress animator, without its end callback, before a new one is made.
        onDestroy();
        if (progressListener != null) {
            progressListener.progressStart();
        }
        progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressAnimator.setDuration(mMaxMillSecond);
        // Linear timing keeps the arc proportional to elapsed time: with 15000 ms, after 5 s
        // progress is 0.33 and the arc is 120°.
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (progressListener != null) {
                    progressListener.progressEnd();
                }
            }
        });
        progressAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outer ring grows from 1/1.3 of the view to the full view while zooming.
        float maxRadius = Math.min(cx, cy);
        // For a 130 px view maxRadius is 65, so outer is 50 at zoom 0 and 65 at zoom 1.
        float outer = maxRadius / MAX_SCALE * (1 + (MAX_SCALE - 1) * zoom);
        // The white center shrinks relative to the ring: 0.75 of outer at zoom 0 (37.5 px) and 0.6
        // at zoom 1 (39 px).
        float inner = outer * (0.75f - 0.15f * zoom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xCCDDDDDD);
        canvas.drawCircle(cx, cy, outer, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, inner, paint);
        if (progress > 0) {
            // The stroke is half the ring width and centered a quarter ring in from the edge, so
            // the arc covers the outer half of the grey band. At zoom 1 in the 130 px view, the
            // band 39..65 gives width 13 centered at 58.5, covering 52..65.
            float stroke = outer - inner;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke / 2);
            paint.setColor(ContextCompat.getColor(getContext(), R.color.main_green));
            float r = outer - stroke / 4;
            oval.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(oval, -90, 360 * progress, false, paint);
        }
    }
}
