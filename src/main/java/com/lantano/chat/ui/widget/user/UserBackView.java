/*
 * Draws a background bitmap clipped by a very large circle, so the bottom edge bows down in the
 * middle. It starts with a bundled drawable, and setImageUrl swaps in an image loaded through
 * Glide once it arrives. onSizeChanged derives the circle and the destination rectangle from the
 * view size. onDraw then blends the bitmap into that circle on an offscreen layer.
 */
package com.lantano.chat.ui.widget.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lantano.chat.R;

public class UserBackView extends View {
    private Point mCircleCenter;

    private float mRadius;

    private Paint mPaint;

    private Bitmap mBitmap;

    private int mHeight;

    private int mWidth;

    private RectF mRect = new RectF();

    private SimpleTarget<Bitmap> simpleTarget;

    public UserBackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // Default image, shown until a URL load finishes, or for good if none does.
        mBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                                               R.drawable.personal_bg);

        // Software rendering for the offscreen layer and SRC_IN blend that onDraw uses.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        mCircleCenter = new Point();

        simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Replaces the current bitmap and requests a redraw with the loaded image.
                mBitmap = resource;
                invalidate();
            }
        };
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mHeight = getHeight();
        mWidth = getWidth();

        // The radius is twice the width and the centre sits that far above the bottom, so the
        // circle touches the bottom edge only at mid-width and curves up toward the corners. For
        // example, width 100 and height 60 give centre (50, -140) and radius 200; at x = 0 the arc
        // is at y ≈ 53.6, which trims about 6 px off each corner.
        mRadius = mWidth * 2;

        mRect.left = 0;
        mRect.top = 0;
        mRect.right = mWidth;
        mRect.bottom = mHeight;

        mCircleCenter.x = mWidth / 2;
        mCircleCenter.y = mHeight - mWidth * 2;
    }

    public void setImageUrl(String imageUrl) {
        Glide.with(getContext())
                .asBitmap()
                .load(imageUrl)
                .into(simpleTarget);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onDraw(Canvas canvas) {
        // Draw the bitmap only where it overlaps the large circle, giving a curved bottom edge
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawCircle(mCircleCenter.x, mCircleCenter.y, mRadius, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (mBitmap != null) {
            // A null source rect stretches the whole bitmap to fill the view, ignoring its aspect
            // ratio.
            canvas.drawBitmap(mBitmap, null, mRect, mPaint);
        }
        // mPaint is reused, so the blend mode must be cleared or the next frame's circle would
        // also be drawn with SRC_IN.
        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }
}
