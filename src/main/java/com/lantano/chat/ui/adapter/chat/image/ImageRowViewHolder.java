/*
 * Finds the chat_item_image view of an image row. getView creates one per inflated view, and
 * bindView reads it back from the tag.
 */
package com.lantano.chat.ui.adapter.chat.image;

import android.view.View;
import android.widget.ImageView;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseRowViewHolder;

/**
 * 图片ViewHolder
 */
public class ImageRowViewHolder extends BaseRowViewHolder {
    ImageView imageImage;

    public ImageRowViewHolder(View view) {
        super(view);
        imageImage = (ImageView) view.findViewById(R.id.chat_item_image);
    }
}
