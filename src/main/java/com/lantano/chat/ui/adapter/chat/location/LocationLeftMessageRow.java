/*
 * Supplies the left-side location row. getView inflates chat_item_left_location only when no
 * recycled view is passed. It prepares a LocationRowViewHolder with initProgressView and tags the
 * view with it so that LocationMessageRow.bindView can fill it. getRowType returns the left
 * location enum's ordinal, so the adapter reuses the view only for that type.
 */
package com.lantano.chat.ui.adapter.chat.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.MessageEnum;

/**
 * 实现用户聊天中左部位置显示
 */
public class LocationLeftMessageRow extends LocationMessageRow {

    public LocationLeftMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_location, parent, false);
            LocationRowViewHolder viewHolder = new LocationRowViewHolder(convertView);
            viewHolder.initProgressView(convertView);
            // bindView reads the holder back from this tag and leaves untagged views unbound.
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.LOCALTION_LEFT_MESSAGE_ENUM.ordinal();
    }
}
