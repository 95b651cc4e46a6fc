/*
 * Phone-memory entry in the local file list that supplies only its icon, id and name resources,
 * keeping the view built by the inherited initFuncView unchanged.
 */
package com.lantano.chat.ui.fragment.file.func;

import android.app.Activity;

import com.lantano.chat.R;

public class LocalFilePhoneMemery extends LocalFileFunc {

	public LocalFilePhoneMemery(Activity activity) {
		super(activity);
	}

	@Override
	public int getFuncIcon() {
		return R.drawable.local_file_phone_memery;
	}

	@Override
	public int getFuncId() {
		return R.id.local_file_phone_memery;
	}

	@Override
	public int getFuncName() {
		return R.string.local_file_phone_memery;
	}

	@Override
	public void onclick() {
	}
}
