/*
 * Base for the local-file entries; each entry reaches its owning LocalFileMainFragment through a
 * weak reference, so the entry does not keep the fragment alive.
 */
package com.lantano.chat.ui.fragment.file.func;

import android.app.Activity;

import com.lantano.chat.ui.base.BaseFunc;
import com.lantano.chat.ui.fragment.file.LocalFileMainFragment;

import java.lang.ref.WeakReference;

public abstract class LocalFileFunc extends BaseFunc {
	WeakReference<LocalFileMainFragment> reference;

	public LocalFileFunc(Activity activity) {
		super(activity);
	}

	public void setReference(LocalFileMainFragment localFileMainFragment) {
		this.reference = new WeakReference<LocalFileMainFragment>(localFileMainFragment);
	}

	/**
	 * setReference must be called first, and the result is null once the fragment has been
	 * collected.
	 */
	public LocalFileMainFragment getFragment() {
		return this.reference.get();
	}

}
