/*
 * Holds the notice TextView from chat_item_revoke; the field is public, and RevokeMessageRow sets
 * its text on each bind.
 */
package com.lantano.chat.ui.adapter.chat.revoke;

import android.view.View;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseRowViewHolder;

public class RevokeRowViewHolder extends BaseRowViewHolder {
    public  TextView revoke;
    public RevokeRowViewHolder(View view) {
        super(view);
        revoke = (TextView) view.findViewById(R.id.chat_item_revoke);
    }
}
