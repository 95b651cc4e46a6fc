/*
 * Finds a file bubble's child views once per inflated row, so FileMessageRow in the same package
 * can set these package-private fields on each bind without searching again.
 */
package com.lantano.chat.ui.adapter.chat.file;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseRowViewHolder;

/**
 * 描述: 文件Holder
 */

public class FileRowViewHolder extends BaseRowViewHolder {

    // 文件大小
    TextView fileSize;

    // 主体
    View fileArea;

    // 文件状态
    TextView fileState;

    // 文件图标
    ImageView fileIcon;

    // 文件名称
    TextView fileName;

    /**
     * Both file layouts need all five ids; a missing one leaves its field null, and bindView,
     * which uses every field, would then fail.
     */
    public FileRowViewHolder(View view) {
        super(view);
        fileState = (TextView) view.findViewById(R.id.chat_item_file_state);
        fileSize = (TextView) view.findViewById(R.id.chat_item_file_size);
        fileIcon = (ImageView) view.findViewById(R.id.chat_item_file_icon);
        fileName = (TextView) view.findViewById(R.id.chat_item_file_name);
        fileArea = view.findViewById(R.id.chat_item_file);
    }
}
