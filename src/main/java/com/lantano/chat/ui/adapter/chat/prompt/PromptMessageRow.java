/*
 * Renders a prompt-style chat row. getView inflates chat_item_prompt once and tags it with a
 * PromptRowViewHolder, bindView reads that tag back, and getRowType reports the row's view-type
 * number. A recycled view is returned as-is, so bindView relies on the tag that getView attached
 * when the view was first created.
 */
package com.lantano.chat.ui.adapter.chat.prompt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseMessageRow;
import com.lantano.chat.ui.adapter.chat.MessageEnum;
import com.lantano.sns.im.entity.YYMessage;

public class PromptMessageRow extends BaseMessageRow {


    public PromptMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        // The holder is created and tagged only for a freshly inflated view, because a reused
        // convertView already carries one.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_prompt, parent, false);
        PromptRowViewHolder holder = new PromptRowViewHolder(view);
        view.setTag(holder);
        }
        return view;
    }

    @Override
    public View bindView(View view, YYMessage msg) {

        Object viewHolderObject = view.getTag();

        // A view whose tag is not a PromptRowViewHolder is returned without changes.
        if (!(viewHolderObject instanceof  PromptRowViewHolder)) {
            return view;
        }

        final PromptRowViewHolder holder = (PromptRowViewHolder) viewHolderObject;
        msg.getUser();
        msg.getChatContent();
        return view;
    }

    @Override
    public int getRowType() {
        return MessageEnum.PROMPT_MESSAGE_ENUM.ordinal();
    }

}
