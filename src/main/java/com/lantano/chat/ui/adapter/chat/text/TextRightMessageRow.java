/*
 * Right-hand text row: it inflates chat_item_right_text for a new view, builds a TextRowViewHolder
 * and calls initRightView on it with the same view. It tags the view only after that call, and
 * TextMessageRow.bindView does the filling. getRowType returns the TEXT_RIGHT ordinal.
 */
package com.lantano.chat.ui.adapter.chat.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.MessageEnum;

public class TextRightMessageRow extends TextMessageRow {

    public TextRightMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_text, parent, false);
            final TextRowViewHolder holder = new TextRowViewHolder(view);
            holder.initRightView(view);
            view.setTag(holder);
        }
        return view;
    }

    @Override
    public int getRowType() {
        return MessageEnum.TEXT_RIGHT_MESSAGE_ENUM.ordinal();
    }

}
