/*
 * Finds the map image view (chat_item_location) and the address text view
 * (chat_item_location_text) of a location row. Each inflated view gets one holder, which
 * LocationMessageRow.bindView reads back from the view's tag.
 */
package com.lantano.chat.ui.adapter.chat.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseRowViewHolder;

/**
 * 文本和位置ViewHolder
 */
public class LocationRowViewHolder extends BaseRowViewHolder {
    ImageView locationImage;
    TextView locationAddress;

    public LocationRowViewHolder(View view) {
        super(view);
        locationImage = (ImageView) view.findViewById(R.id.chat_item_location);
        locationAddress = (TextView) view.findViewById(R.id.chat_item_location_text);

    }
}
