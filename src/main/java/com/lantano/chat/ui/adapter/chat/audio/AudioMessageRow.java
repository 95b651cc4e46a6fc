/*
 * Fills an audio bubble from a message and wires its taps. It shows an unread dot for incoming
 * clips not yet played, a duration label and a bubble whose width grows with clip length. A tap
 * plays the local file through RecordManager when it exists, or else starts a background download;
 * a long press opens the message options dialog. downLoadWorkMap is shared by every bind on this
 * row instance and marks, per pid, downloads still running, so repeated taps start no extra
 * download.
 */
package com.lantano.chat.ui.adapter.chat.audio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lantano.chat.R;
import com.lantano.chat.helper.RecordManager;
import com.lantano.chat.ui.adapter.chat.BaseMessageRow;
import com.lantano.chat.util.common.DensityUtil;
import com.lantano.sns.im.control.res.MessageResDownloadTask;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.util.common.FileUtils;

import java.util.HashMap;

/**
 * 描述: 语音(基类)
 */

public abstract class AudioMessageRow extends BaseMessageRow {
    /**
     * Keyed by message pid. The value is true while a download runs, and the entry is removed on
     * success or failure.
     */
    private HashMap<String, Boolean> downLoadWorkMap = new HashMap<>();

    public AudioMessageRow(Context context) {
        super(context);
    }

    @Override
    public View bindView(final View itemView, final YYMessage yyMessage) {
        Object tag = itemView.getTag();
        if (tag instanceof AudioRowViewHolder) {
            final AudioRowViewHolder viewHolder = (AudioRowViewHolder) tag;
            // 未读显示
            if(yyMessage.getDirection() == 0 && yyMessage.getSpecific_status() == 0) {
                // The dot shows only when direction is 0 and specific_status is 0, and is hidden
                // in every other case, which also clears it on a recycled view.
                viewHolder.audioUnread.setVisibility(View.VISIBLE);
            } else {
                viewHolder.audioUnread.setVisibility(View.GONE);
            }
            viewHolder.audioTime.setText(yyMessage.getChatContent().getDuration() + "\"");
            ViewGroup.LayoutParams layoutParams = viewHolder.viewAudio.getLayoutParams();
            // The width is the base dimension plus 3 dp per unit of duration, capped at 60% of
            // screen width. Example: a duration of 10 adds 30 dp, and on a 1080 px wide screen the
            // cap is 648 px, so a larger sum is clamped to 648.
            layoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.chat_item_audio_width) + DensityUtil.dip2px(getContext(),(yyMessage.getChatContent().getDuration() * 3.0F));
            int maxWidth = (int) (DensityUtil.getScreenWidth(getContext()) * 0.6);
            if (layoutParams.width > maxWidth) {
                layoutParams.width = maxWidth;
            }
            viewHolder.viewAudio.setLayoutParams(layoutParams);
            viewHolder.viewAudio.setVisibility(View.VISIBLE);
            viewHolder.viewAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FileUtils.isFileExist(yyMessage.getRes_local())) {
                        RecordManager.getInstance().play(yyMessage.getRes_local(),
                                viewHolder.imageAudioPlay, yyMessage.getDirection()
                        ); // 播放语音
                        // 更新本地该消息为已读
                        if (yyMessage.getSpecific_status() == 0) {
                            // The database write and hiding the dot happen only while the clip is
                            // still unread.
                            YZIMDBManager.message().updateAudioReaded(yyMessage.get_id());
                            viewHolder.audioUnread.setVisibility(View.GONE);
                        }
                    } else {
                        // 下载语音文件
                        if (downLoadWorkMap.get(yyMessage.getPid()) == null || !downLoadWorkMap.get(yyMessage.getPid())) {
                            // A missing entry or false lets a download start; true means one is
                            // already running for this pid.
                            download(yyMessage);
                        }
                    }
                }
            });

            viewHolder.viewAudio.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showOpMessageDialog(yyMessage, true, false);
                    // Returning true reports the long press as consumed.
                    return true;
                }
            });
        }
        return itemView;
    }

    /**
     * Synchronized on the row, and the map entry is written before the thread starts, so a tap
     * during the download sees true and skips it. Both success and failure clear the entry, so a
     * later tap can retry after a failure; progress callbacks are ignored.
     */
    private synchronized void download(final YYMessage yyMessage) {
        downLoadWorkMap.put(yyMessage.getPid(), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageResDownloadTask.getInstance().downLoad(yyMessage,
                        MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal(),
                        new ResHttpCallBack.ResDownloadCallBack() {

                            @Override
                            public void onSuccess(String path) {
                                downLoadWorkMap.remove(yyMessage.getPid());
                            }

                            @Override
                            public void onFailure(Request request, Throwable throwable) {
                                downLoadWorkMap.remove(yyMessage.getPid());
                            }

                            @Override
                            public void onProgress(int total_size, int current_size) {
                            }
                        });
            }
        }).start();
    }
}
