/*
 * Abstract base for photo fragments that keeps a selection flag and a selection listener, both set
 * from outside; each subclass implements dataChange to respond to a changed photo item.
 */
package com.lantano.chat.ui.fragment;

import com.lantano.chat.control.listener.IPhotoSeclectListener;
import com.lantano.chat.entity.album.YZPhotoItem;
import com.lantano.chat.ui.base.BaseFragment;

/**
 * 图片相关fragment基类
 */
public abstract class PhotoFragment extends BaseFragment {

    /**
     * Null until setPhotoSelectListener is called.
     */
    private IPhotoSeclectListener photoSelectListener;
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public IPhotoSeclectListener getPhotoSelectListener() {
        return photoSelectListener;
    }

    public void setPhotoSelectListener(IPhotoSeclectListener photoSelectListener) {
        this.photoSelectListener = photoSelectListener;
    }

    /**
     * Called with the photo item that changed; each subclass decides how to refresh its own view.
     */
    public abstract void dataChange(YZPhotoItem photo);
}
