/*
 * Abstract base for file-browsing fragments that stores a selection flag, an external flag and a
 * file-select listener, which callers set and subclasses read; each subclass must implement
 * dataChanged to react when its data is updated.
 */
package com.lantano.chat.ui.fragment.file;

import com.lantano.chat.control.listener.IFileSelectListener;
import com.lantano.chat.ui.base.BaseFragment;

public abstract class FileFragment extends BaseFragment {

	private boolean isSelect;
	/**
	 * Starts true, whereas isSelect starts false.
	 */
	private boolean isExternal = true;

	private IFileSelectListener fileSelectListener;

	/**
	 * 通知数据改变
	 */
	public abstract void dataChanged();

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isExternal() {
		return isExternal;
	}

	public void setExternal(boolean isExternal) {
		this.isExternal = isExternal;
	}

	public IFileSelectListener getFileSelectListener() {
		return fileSelectListener;
	}

	public void setFileSelectListener(IFileSelectListener fileSelectListener) {
		this.fileSelectListener = fileSelectListener;
	}

}
