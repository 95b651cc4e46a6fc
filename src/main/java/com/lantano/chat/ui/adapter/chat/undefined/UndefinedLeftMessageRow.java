/*
 * Supplies the left-side chat row that uses the undefined layout. getView inflates
 * chat_item_left_undefined only when no view is being recycled and tags it with an
 * UndefinedRowViewHolder; bindView is inherited from UndefinedMessageRow.
 */
package com.lantano.chat.ui.adapter.chat.undefined;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.MessageEnum;

public class UndefinedLeftMessageRow extends UndefinedMessageRow {
	
	public UndefinedLeftMessageRow(Context context) {
		super(context);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; a recycled view already carries its holder in the
		// tag, so it is returned as it is.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_undefined, parent, false);
			UndefinedRowViewHolder holder = new UndefinedRowViewHolder(convertView);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public int getRowType() {
		// The row type is the ordinal of a MessageEnum constant, so reordering that enum changes
		// the value reported here.
		return MessageEnum.VOIP_LEFT_MESSAGE_ENUM.ordinal();
	}

}
