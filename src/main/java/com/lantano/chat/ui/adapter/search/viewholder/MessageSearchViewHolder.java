/*
 * Looks up the icon, name and message views of an item_search_result row. The adapter fills only
 * the message view, with highlighted text.
 */
package com.lantano.chat.ui.adapter.search.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;

/**
 * 群消息
 */
public class MessageSearchViewHolder extends BaseSearchViewHolder {
    public ImageView icon;
    public TextView name;
    public TextView info;

    public MessageSearchViewHolder(View view) {
        icon = (ImageView) view.findViewById(R.id.search_result_icon);
        name = (TextView) view.findViewById(R.id.search_result_name);
        info = (TextView) view.findViewById(R.id.search_result_msg);
    }
}
