/*
 * Shared base for the left and right undefined rows. Its bindView returns the view unchanged, so
 * these rows show only their static layout and ignore the message's content.
 */
package com.lantano.chat.ui.adapter.chat.undefined;

import android.content.Context;
import android.view.View;

import com.lantano.chat.ui.adapter.chat.BaseMessageRow;
import com.lantano.sns.im.entity.YYMessage;

public abstract class UndefinedMessageRow extends BaseMessageRow {
	
	public UndefinedMessageRow(Context context) {
		super(context);
	}

	@Override
	public View bindView(View convertView, final YYMessage yyMessage) {
		return convertView;
	}

}
