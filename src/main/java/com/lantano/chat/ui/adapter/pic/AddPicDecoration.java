/*
 * Leaves a gap of create_topic_pic_space pixels to the right of every picture item, the last one
 * included.
 */
package com.lantano.chat.ui.adapter.pic;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lantano.chat.R;

public class AddPicDecoration extends RecyclerView.ItemDecoration {
    private int interval;

    public AddPicDecoration(Context context) {
        interval =context.getResources().getDimensionPixelSize(R.dimen.create_topic_pic_space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the right edge gets the gap; top, left and bottom stay 0.
        outRect.set(0, 0, interval, 0);
    }
}
