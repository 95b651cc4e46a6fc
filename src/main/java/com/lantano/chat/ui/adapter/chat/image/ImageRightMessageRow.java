/*
 * Supplies the right-side image row. getView inflates chat_item_right_image only when no recycled
 * view is given. It prepares the ImageRowViewHolder with initRightView and tags the view with it
 * for ImageMessageRow.bindView. getRowType returns the right image enum's ordinal, which keeps
 * these views apart from left rows.
 */
package com.lantano.chat.ui.adapter.chat.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.MessageEnum;

/**
 * 实现用户聊天中右部图片显示
 */
public class ImageRightMessageRow extends ImageMessageRow {

    public ImageRightMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_image, parent, false);
            ImageRowViewHolder viewHolder = new ImageRowViewHolder(convertView);
            viewHolder.initRightView(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.IMAGE_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
