/*
 * Left-hand share row: it inflates chat_item_left_share for a new view and tags it with a
 * ShareRowViewHolder, leaving all binding to ShareMessageRow.bindView. A reused convertView is
 * returned untouched.
 */
package com.lantano.chat.ui.adapter.chat.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.MessageEnum;

public class ShareLeftMessageRow extends ShareMessageRow {

    public ShareLeftMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_share, parent, false);
            ShareRowViewHolder holder = new ShareRowViewHolder(view);
            view.setTag(holder);
        }
        return view;
    }

    @Override
    public int getRowType() {
        return MessageEnum.SHARE_LEFT_MESSAGE_ENUM.ordinal();
    }

}
