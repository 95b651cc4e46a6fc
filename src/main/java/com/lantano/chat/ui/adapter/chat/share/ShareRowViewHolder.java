/*
 * Looks up the share container, icon, title and description views once per inflated row. The same
 * holder type serves both the left and right share rows, and ShareMessageRow reads its
 * package-private fields directly.
 */
package com.lantano.chat.ui.adapter.chat.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseRowViewHolder;

public class ShareRowViewHolder extends BaseRowViewHolder {
    View shareContainer;
    ImageView shareImage;
    TextView shareTitle;
    TextView shareDesc;
    public ShareRowViewHolder(View view) {
        super(view);
        shareContainer = view.findViewById(R.id.chat_item_share);
        shareImage = (ImageView) view.findViewById(R.id.share_icon);
        shareTitle = (TextView) view.findViewById(R.id.share_title);
        shareDesc = (TextView) view.findViewById(R.id.share_desc);
    }
}
