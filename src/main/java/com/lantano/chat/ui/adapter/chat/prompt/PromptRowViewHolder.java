/*
 * Caches the prompt TextView found under chat_item_prompt so binding need not search the row's
 * view tree again.
 */
package com.lantano.chat.ui.adapter.chat.prompt;

import android.view.View;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseRowViewHolder;

public class PromptRowViewHolder extends BaseRowViewHolder {
    TextView prmptView;
    public PromptRowViewHolder(View view) {
        super(view);
        prmptView = (TextView) view.findViewById(R.id.chat_item_prompt);
    }
}
