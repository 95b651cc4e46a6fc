/*
 * Holder for undefined rows; it adds no fields and only calls BaseRowViewHolder's constructor.
 */
package com.lantano.chat.ui.adapter.chat.undefined;

import android.view.View;

import com.lantano.chat.ui.adapter.chat.BaseRowViewHolder;

public class UndefinedRowViewHolder extends BaseRowViewHolder {
	public UndefinedRowViewHolder(View view) {
		super(view);
	}
}
