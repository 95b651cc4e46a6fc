/*
 * Looks up the avatar, name and add-friend button of an item_search_user row. The button's text
 * doubles as the adapter's original label.
 */
package com.lantano.chat.ui.adapter.search.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;

/**
 * 个人
 */
public class UserSearchViewHolder extends BaseSearchViewHolder {

    public ImageView icon;
    public TextView name;
    public TextView addBtn;

    public UserSearchViewHolder(View view) {
        icon = (ImageView) view.findViewById(R.id.search_result_icon);
        name = (TextView) view.findViewById(R.id.search_result_name);
        addBtn = (TextView) view.findViewById(R.id.add_friend_btn);
    }
}
