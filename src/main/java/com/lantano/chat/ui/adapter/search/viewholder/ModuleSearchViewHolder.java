/*
 * Holds the module heading text of an item_search_module_result row, set without highlighting.
 */
package com.lantano.chat.ui.adapter.search.viewholder;

import android.view.View;
import android.widget.TextView;

import com.lantano.chat.R;

/**
 * 找模块
 */
public class ModuleSearchViewHolder extends BaseSearchViewHolder {
    public TextView module;

    public ModuleSearchViewHolder(View view) {
        module = (TextView) view.findViewById(R.id.search_result_module_text);
    }
}
