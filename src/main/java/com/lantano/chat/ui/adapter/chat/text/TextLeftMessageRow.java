/*
 * Left-hand text row: it inflates chat_item_left_text for a new view and tags it with a
 * TextRowViewHolder, while TextMessageRow.bindView fills it. A reused convertView is returned
 * untouched, and getRowType returns the TEXT_LEFT ordinal.
 */
package com.lantano.chat.ui.adapter.chat.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.MessageEnum;

public class TextLeftMessageRow extends TextMessageRow {

    public TextLeftMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_text, parent, false);
            TextRowViewHolder holder = new TextRowViewHolder(view);
            view.setTag(holder);
        }
        return view;
    }

    @Override
    public int getRowType() {
        return MessageEnum.TEXT_LEFT_MESSAGE_ENUM.ordinal();
    }

}
