/*
 * Builds the sent-side audio row: it inflates the right audio layout, prepares the holder with
 * initRightView and reports AUDIO_RIGHT_MESSAGE_ENUM's ordinal, while AudioMessageRow does the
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
 * 描述: 右侧语音
 */

public class AudioRightMessageRow extends AudioMessageRow {
    public AudioRightMessageRow(Context context){
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent){

        // Only a fresh view is inflated and tagged; a recycled view keeps its holder, which
        // bindView reads back from the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_audio, parent, false);
            AudioRowViewHolder holder = new AudioRowViewHolder(convertView);
            holder.initRightView(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.AUDIO_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
