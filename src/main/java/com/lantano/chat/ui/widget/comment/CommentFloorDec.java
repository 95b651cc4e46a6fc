/*
 * Draws dividers for the comment floor list and reserves the space they need. In the reply type
 * the first items get shrinking insets from getItemPadding. onDraw outlines those items as nested
 * boxes, and each later box starts higher so it encloses the earlier ones; the items after them
 * get plain bottom lines. Other types get inset horizontal lines between rows. The sizes are
 * static fields set by the constructor, so getItemPadding gives pixel values only after an
 * instance exists.
 */
package com.lantano.chat.ui.widget.comment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;

public class CommentFloorDec extends RecyclerView.ItemDecoration {

    private int type;
    private Paint mPaint;

    /**
     * These are static, so every instance shares the values from the most recently constructed
     * one.
     */
    private static float BORDER_WIDTH;
    private static float BORDER_OFFEST;

    private static int BORDER_MARGIN;

    public static final int BORDER_OVERLAY_COUNT = 5;


    public CommentFloorDec(Context context) {
        BORDER_WIDTH = 1 * context.getResources().getDisplayMetrics().density;
        BORDER_OFFEST = 1 * context.getResources().getDisplayMetrics().density;
        BORDER_MARGIN = context.getResources().getDimensionPixelSize(R.dimen.comment_item_margin_small);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(ContextCompat.getColor(context, R.color.comment_item_floor_divider));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(BORDER_WIDTH);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (CommentFloorView.TYPE_REPLY == type) {
            if (parent.getChildCount() == 0) {
                return;
            }
            int top = parent.getChildAt(0).getTop();
            int count = parent.getChildCount();
            for (int i = 0; i < count - 1; i++) {
                if (i < BORDER_OVERLAY_COUNT - 1) {
                    View child = parent.getChildAt(i);
                    int left = child.getLeft();
                    int right = child.getRight();
                    int bottom = child.getBottom();
                    canvas.drawRect(left, top, right, bottom, mPaint);

                    // Each box starts one stroke plus one gap higher than the one before, which
                    // matches the extra inset that getItemPadding gives the earlier item.
                    top -= (BORDER_OFFEST + BORDER_WIDTH);
                } else {
                    // Children from index 4 onward get only a line along their bottom.
                    View child = parent.getChildAt(i);
                    float left = child.getX();
                    int right = child.getRight();
                    float y = child.getBottom();
                    canvas.drawLine(left, y, right, y, mPaint);

                }
            }

            // The last visible child always closes the stack with a box from the accumulated top;
            // with three children it starts two steps above the first child's top.
            View child = parent.getChildAt(parent.getChildCount() - 1);
            canvas.drawRect(child.getLeft(), top, child.getRight(), child.getBottom(), mPaint);
        } else {
            // Starts at 1 so no line is drawn above the first row.
            for (int i = 1; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                float left = child.getX();
                int right = child.getRight();
                int bottom = child.getBottom();

                int top = child.getTop();
                canvas.drawLine(left + BORDER_MARGIN, top, right - BORDER_MARGIN, top, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int padding = (int) BORDER_WIDTH;
        if (CommentFloorView.TYPE_REPLY == type) {
            int position = parent.getChildAdapterPosition(view);
            // Only the first five adapter positions get nested insets, and position 0 also gets a
            // top inset.
            if (position < BORDER_OVERLAY_COUNT) {
                int pos = getItemPadding(position);

                if (position == 0) {
                    outRect.set(pos, pos, pos, padding);
                } else {
                    outRect.set(pos, 0, pos, padding);
                }

            } else {
                outRect.set(padding, 0, padding, padding);
            }

        } else {
            outRect.set(padding, 0, padding, padding);
        }
    }

    /**
     * Inset for a nested item is count strokes plus count - 1 gaps. At density 2 both sizes are
     * 2px, so position 0 gives 5*2 + 4*2 = 18, position 1 gives 14 and position 4 gives 2.
     */
    public static int getItemPadding(int position) {
        int count = BORDER_OVERLAY_COUNT - position;
        float len = count * BORDER_WIDTH + (count - 1) * BORDER_OFFEST;
        return (int) len;
    }
}
