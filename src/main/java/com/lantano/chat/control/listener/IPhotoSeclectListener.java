/*
 * Callback that a photo-picking host implements. Fragments use it to query and toggle selected
 * photos, read and flip the original flag, and ask the host to swap in another fragment.
 */
package com.lantano.chat.control.listener;

import com.lantano.chat.entity.album.YZPhotoItem;
import com.lantano.chat.ui.fragment.PhotoFragment;

import java.util.List;

public interface IPhotoSeclectListener {

    boolean isSelected(YZPhotoItem photo);

    void selectedChanged(YZPhotoItem photo);

    List<YZPhotoItem> getselectItems();

    boolean isOriginal();

    void originalChanged();
    void changeFragment(PhotoFragment fragment, String dirName);
}
