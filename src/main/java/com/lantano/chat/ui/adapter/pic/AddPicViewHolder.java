/*
 * Holds the single ImageView of an item_pic_list row, which AddPicAdapter fills with a picture or
 * the add icon.
 */
package com.lantano.chat.ui.adapter.pic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantano.chat.R;

/**
 * 添加图片
 */
public class AddPicViewHolder extends RecyclerView.ViewHolder {
    public ImageView pic;

    public AddPicViewHolder(View viewItem) {
        super(viewItem);
        pic = (ImageView) viewItem.findViewById(R.id.item_pic);

    }

    /**
     * 重新设置图片大小
     */
    private void resetPicWidth(Context context, ImageView pic) {
        // The gaps between pictures and the outer margins are read in pixels.
        int spaceSize =context.getResources().getDimensionPixelSize(R.dimen.create_topic_pic_space);
        int waildSize =context.getResources().getDimensionPixelSize(R.dimen.common_column_margin_e);
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Three equal square tiles fill the screen width after two outer margins and two gaps. For
        // example, a width of 1080 with margins of 30 and gaps of 15 gives (1080 - 60 - 30) / 3 =
        // 330.
        float width = (screenWidth - waildSize * 2 - spaceSize * 2) / 3;
        ViewGroup.LayoutParams layoutParams = pic.getLayoutParams();
        layoutParams.width = (int) width;
        layoutParams.height = (int) width;
        pic.setLayoutParams(layoutParams);
    }
}
