/*
 * SD-card entry in the local file list that supplies only its icon, id and name resources, so its
 * row is the unmodified view from the inherited initFuncView.
 */
package com.lantano.chat.ui.fragment.file.func;

import android.app.Activity;

import com.lantano.chat.R;

public class LocalFileSDMemery extends LocalFileFunc {

	public LocalFileSDMemery(Activity activity) {
		super(activity);
	}

	@Override
	public int getFuncIcon() {
		return R.drawable.local_file_sd_membmery;
	}

	@Override
	public int getFuncId() {
		return R.id.local_file_SD_memery;
	}

	@Override
	public int getFuncName() {
		return R.string.local_file_sd_card;
	}

	@Override
	public void onclick() {
	}
}
