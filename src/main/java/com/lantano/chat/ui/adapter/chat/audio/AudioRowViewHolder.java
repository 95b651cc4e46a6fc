/*
 * Looks up an audio bubble's child views once per inflated row, so AudioMessageRow in the same
 * package can update these package-private fields on every bind.
 */
package com.lantano.chat.ui.adapter.chat.audio;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.ui.adapter.chat.BaseRowViewHolder;

/**
 * 描述: 语音Holder
 */

public class AudioRowViewHolder extends BaseRowViewHolder {

    View viewAudio;

    ImageView imageAudioPlay;

    ImageView audioUnread;

    TextView
            audioTime; // 语音长度

    /**
     * Both audio layouts need all four ids; a missing one leaves its field null and breaks
     * binding.
     */
    public AudioRowViewHolder(View view) {
        super(view);

        viewAudio = view.findViewById(R.id.chat_item_audio);

        imageAudioPlay = (ImageView) view.findViewById(R.id.chat_item_autio_play);

        audioUnread = (ImageView) view.findViewById(R.id.chat_item_unread);

        audioTime = (TextView) view.findViewById(R.id.chat_item_audio_time);
    }
}
