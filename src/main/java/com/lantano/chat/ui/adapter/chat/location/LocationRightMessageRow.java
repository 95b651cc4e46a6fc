/*
 * Supplies the right-side location row. getView inflates chat_item_right_location only when no
 * recycled view is supplied. It prepares a LocationRowViewHolder with initRightView and tags the
 * view with it for LocationMessageRow.bindView. getRowType returns the right location enum's
 * ordinal, so these views are reused only for right-side location rows.
 */
package com.lantano.chat.ui.adapter.chat.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.MessageEnum;

/**
 * 实现用户聊天中右部位置显示
 */
public class LocationRightMessageRow extends LocationMessageRow {

    public LocationRightMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_location, parent, false);
            LocationRowViewHolder viewHolder = new LocationRowViewHolder(convertView);
            viewHolder.initRightView(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.LOCALTION_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
