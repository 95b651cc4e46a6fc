/*
 * Holds the text of an item_search_more_view row, filled from SearchValue's more text.
 */
package com.lantano.chat.ui.adapter.search.viewholder;

import android.view.View;
import android.widget.TextView;

import com.lantano.chat.R;

/**
 * 搜索更多viewholder
 */
public class MoreSearchViewHolder extends BaseSearchViewHolder {
    public TextView more;

    public MoreSearchViewHolder(View view) {
        more = (TextView) view.findViewById(R.id.search_result_more);
    }
}
