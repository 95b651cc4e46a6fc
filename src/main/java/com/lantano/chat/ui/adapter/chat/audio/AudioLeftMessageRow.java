/*
 * Builds the received-side audio row: it inflates the left audio layout, attaches an
 * AudioRowViewHolder and reports AUDIO_LEFT_MESSAGE_ENUM's ordinal, while AudioMessageRow does the
 * binding.
 */
package com.lantano.chat.ui.adapter.chat.audio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.MessageEnum;

/**
 * 描述: 左侧语音
 */

public class AudioLeftMessageRow extends AudioMessageRow {
    public AudioLeftMessageRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Only a fresh view is inflated and tagged; a recycled view already carries the holder
        // that bindView reads back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_audio, parent, false);
            AudioRowViewHolder holder = new AudioRowViewHolder(convertView);
            holder.initProgressView(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.AUDIO_LEFT_MESSAGE_ENUM.ordinal();
    }
}
