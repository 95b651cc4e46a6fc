/*
 * Binds shared-link messages for the left and right share rows, whose subclasses inflate and tag
 * the view. bindView fills the image, title and description from the message's chat content. It
 * then wires a tap that opens the link in WebViewActivity and a long press that opens the message
 * dialog. Each row instance owns one BitmapCacheManager for share images.
 */
package com.lantano.chat.ui.adapter.chat.share;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lantano.chat.ui.activity.WebViewActivity;
import com.lantano.chat.ui.adapter.chat.BaseMessageRow;
import com.lantano.chat.util.bitmap.BitmapCacheManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.util.UrlHelper;

public abstract class ShareMessageRow extends BaseMessageRow {

    /**
     * Field initializers run after super(context) returns, so getContext() is already available
     * here. The constructor then calls generateBitmapCacheWork before any bind.
     */
    private BitmapCacheManager shareImageCachemanage = new BitmapCacheManager(getContext(),true,0,40);

    public ShareMessageRow(Context context) {
        super(context);
        shareImageCachemanage.generateBitmapCacheWork();
    }

    @Override
    public View bindView(View view, final YYMessage msg) {

        Object viewHolderObject = view.getTag();

        if (!(viewHolderObject instanceof  ShareRowViewHolder)) {
            return view;
        }

        final ShareRowViewHolder holder = (ShareRowViewHolder) viewHolderObject;

        // This is set on every bind because a reused view keeps whatever visibility it last had.
        holder.shareContainer.setVisibility(View.VISIBLE);

        shareImageCachemanage.loadFromCache(UrlHelper.plusProtal(msg.getChatContent().getShareImageUrl()),holder.shareImage);
        holder.shareTitle.setText(msg.getChatContent().getShareTitle());
        holder.shareDesc.setText(msg.getChatContent().getShareDesc());
        // The listeners are replaced on each bind, so a recycled view opens the message it shows
        // now, not the one it held before.
        holder.shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", UrlHelper.plusProtal(msg.getChatContent().getShareUrl()));
                intent.putExtra("TITLE", msg.getChatContent().getShareTitle());
                getContext().startActivity(intent);
            }
        });

        holder.viewFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showOpMessageDialog(msg, true,false);
                // Returning false reports the long press as not consumed, whereas the text row
                // returns true.
                return false;
            }
        });
        return view;
    }
}
