/*
 * Renders the notice shown in place of a withdrawn chat message. getView inflates chat_item_revoke
 * and tags it with a RevokeRowViewHolder. bindView reads that tag, picks a display name by
 * comparing the message's user with the current session user, and writes the notice text.
 * getRowType gives the view-type number.
 */
package com.lantano.chat.ui.adapter.chat.revoke;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseMessageRow;
import com.lantano.chat.ui.adapter.chat.MessageEnum;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYUser;

public class RevokeMessageRow extends BaseMessageRow {


    public RevokeMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_revoke, parent, false);
        RevokeRowViewHolder holder = new RevokeRowViewHolder(view);
        view.setTag(holder);
        }
        return view;
    }

    @Override
    public View bindView(View view, YYMessage msg) {

        Object viewHolderObject = view.getTag();

        if (!(viewHolderObject instanceof  RevokeRowViewHolder)) {
            return view;
        }

        final RevokeRowViewHolder holder = (RevokeRowViewHolder) viewHolderObject;
        YYUser user = msg.getUser();
        // The name stays empty when the message has no user, so a received notice then shows only
        // the fixed suffix.
        String name = "";
        if (user != null) {
            // If the user's id matches the session user's id, the word for "you" replaces the
            // name, even on a received message.
            if (user.getId().equals(YYIMSessionManager.getInstance().getUserId())) {
                name = "你";
            } else {
                name = user.getName();
            }
        }
        //0 接收 1 发送
        if (msg.getDirection() == 1) {
            // Sent messages get the fixed "you withdrew a message" text and ignore the resolved
            // name.
            holder.revoke.setText("你撤回了一条消息");
        } else {
            // Otherwise the resolved name is put in front of the same suffix, so sender X reads as
            // "X withdrew a message".
            holder.revoke.setText(name + "撤回了一条消息");
        }

        return view;
    }

    @Override
    public int getRowType() {
        return MessageEnum.REVOKE_MESSAGE_ENUM.ordinal();
    }

}
