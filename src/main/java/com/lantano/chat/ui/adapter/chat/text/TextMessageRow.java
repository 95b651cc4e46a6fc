/*
 * Binds plain text messages for the left and right text rows. It sets the message text, decides
 * whether to show a read-count label, and installs a long-press handler that opens the message
 * dialog.
 */
package com.lantano.chat.ui.adapter.chat.text;

import android.content.Context;
import android.view.View;

import com.lantano.chat.ui.adapter.chat.BaseMessageRow;
import com.lantano.sns.im.entity.YYMessage;

public abstract class TextMessageRow extends BaseMessageRow {

    public TextMessageRow(Context context) {
        super(context);
    }

    @Override
    public View bindView(View view, final YYMessage msg) {

        Object viewHolderObject = view.getTag();

        if (!(viewHolderObject instanceof  TextRowViewHolder)) {
            return view;
        }

        final TextRowViewHolder holder = (TextRowViewHolder) viewHolderObject;
        holder.textMessage.setText(msg.getChatContent().getMessage());
        holder.textMessage.setVisibility(View.VISIBLE);
        // textReadNum is null when the inflated layout has no chatgroup_item_read_num view, so the
        // count logic runs only for layouts that include it.
        if(holder.textReadNum !=null){
            // The count is shown only for a groupchat message with a non-empty at-user list and a
            // positive getStatRead. Every other branch sets GONE, so a recycled row never keeps an
            // old count.
            if(null!=msg.getChatContent().getAtUser()
                    &&msg.getChatContent().getAtUser().size()>0
                    &&msg.getChat_type().equals("groupchat")){
                if(msg.getStatRead()>0){
                    holder.textReadNum.setVisibility(View.VISIBLE);
                    // A readCount of 3 shows the label 3人已读.
                    holder.textReadNum.setText(msg.getReadCount()+"人已读");
                }else {
                    holder.textReadNum.setVisibility(View.GONE);
                }
            }else {
                holder.textReadNum.setVisibility(View.GONE);
            }
        }

        holder.textMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOpMessageDialog(msg, true,true);
                // Returning true consumes the long press.
                return true;
            }
        });
        return view;
    }
}
