/*
 * Finds the emoji-capable message view and the optional read-count view for a text row.
 * findViewById returns null for the count when the layout lacks it, and TextMessageRow checks for
 * that before use.
 */
package com.lantano.chat.ui.adapter.chat.text;

import android.view.View;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseRowViewHolder;
import com.lantano.chat.ui.widget.emoji.view.EmojiTextView;

public class TextRowViewHolder extends BaseRowViewHolder {
    EmojiTextView textMessage;
    TextView textReadNum;
    public TextRowViewHolder(View view) {
        super(view);
        this.textMessage = (EmojiTextView) view.findViewById(R.id.chat_item_message);
        this.textReadNum = (TextView) view.findViewById(R.id.chatgroup_item_read_num);
    }
}
