/*
 * Right-hand share row: it inflates chat_item_right_share for a new view, builds a
 * ShareRowViewHolder and calls initRightView on it with the same view. Only then does it tag the
 * view, so ShareMessageRow.bindView reads a holder that has already had that call. getRowType
 * returns the SHARE_RIGHT ordinal.
 */
package com.lantano.chat.ui.adapter.chat.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.MessageEnum;

public class ShareRightMessageRow extends ShareMessageRow {

    public ShareRightMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_share, parent, false);
            ShareRowViewHolder holder = new ShareRowViewHolder(view);
            holder.initRightView(view);
            view.setTag(holder);
        }
        return view;
    }

    @Override
    public int getRowType() {
        return MessageEnum.SHARE_RIGHT_MESSAGE_ENUM.ordinal();
    }

}
