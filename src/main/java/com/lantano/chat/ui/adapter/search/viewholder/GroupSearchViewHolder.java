/*
 * Looks up the icon and name views of an item_search_user row, which the adapter fills for group
 * results.
 */
package com.lantano.chat.ui.adapter.search.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;

/**
 * 群
 */
public class GroupSearchViewHolder extends BaseSearchViewHolder {
    public ImageView icon;
    public TextView name;

    public GroupSearchViewHolder(View view) {
        icon = (ImageView) view.findViewById(R.id.search_result_icon);
        name = (TextView) view.findViewById(R.id.search_result_name);
    }
}
