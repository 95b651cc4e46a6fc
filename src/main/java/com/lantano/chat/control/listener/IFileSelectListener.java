/*
 * Callback that a file-picking host implements. It learns when a file's selection changes and is
 * asked to switch to another fragment for a named directory.
 */
package com.lantano.chat.control.listener;

import com.lantano.chat.entity.FileItem;
import com.lantano.chat.ui.fragment.file.FileFragment;

public interface IFileSelectListener {

    void selectChange(FileItem photo, boolean fromManager);
    void changeFragment(FileFragment fragment, String dirName);
}
