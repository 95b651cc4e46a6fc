/*
 * Builds the sent-side file row: it inflates the right file layout, prepares the holder with
 * initRightView and reports FILE_RIGHT_MESSAGE_ENUM's ordinal, while FileMessageRow does the
 * binding.
 */
package com.lantano.chat.ui.adapter.chat.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.MessageEnum;

/**
 * 描述: 右侧文件
 */

public class FileRightMessageRow extends FileMessageRow {
    public FileRightMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Only a fresh view is inflated and tagged; recycled views keep the holder that bindView
        // reads.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_file, parent, false);
            FileRowViewHolder holder = new FileRowViewHolder(convertView);
            holder.initRightView(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.FILE_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
