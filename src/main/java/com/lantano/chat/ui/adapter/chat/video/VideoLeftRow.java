/*
 * Creates the left-side video message row. It inflates chat_item_left_video for a new view, and
 * VideoRow.bindView later finds the tagged VideoRowViewHolder and fills it.
 */
package com.lantano.chat.ui.adapter.chat.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.MessageEnum;

public class VideoLeftRow extends VideoRow {

	public VideoLeftRow(Context context) {
		super(context);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_video, parent, false);
            VideoRowViewHolder holder = new VideoRowViewHolder(convertView);
            // The left layout's holder gets initProgressView before tagging, while the right row
            // calls initRightView instead.
            holder.initProgressView(convertView);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public int getRowType() {
		return MessageEnum.VIDEO_LEFT_MESSAGE_ENUM.ordinal();
	}

}
