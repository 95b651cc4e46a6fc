/*
 * Binds a video chat message to a row built by VideoLeftRow or VideoRightRow. bindView loads the
 * cover thumbnail, shows the file size and duration, and picks the play, failed or progress
 * indicator from whether the local file exists. Tapping the cover opens the local file or, if it
 * is missing, starts download on a new thread. The download callbacks post back to the progress
 * view. On success they store the new path through YZIMDBManager and open the video.
 */
package com.lantano.chat.ui.adapter.chat.video;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.adapter.chat.BaseMessageRow;
import com.lantano.chat.util.TimeUtil;
import com.lantano.chat.util.bitmap.BitmapCacheManager;
import com.lantano.sns.im.control.res.MessageResDownloadTask;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.message.YYCombineMessage;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.util.common.FileUtils;
import com.lantano.sns.im.util.common.ToastUtil;

/**
 *         聊天列表视频消息item
 */
public abstract class VideoRow extends BaseMessageRow {

    public static final String TAG = "VideoRow";

    /**
     * Each row instance builds its own BitmapCacheManager with a default image and calls
     * generateBitmapCacheWork before any bindView can load thumbnails through it.
     */
    public VideoRow(Context context) {
        super(context);
        localBitmapCacheManager = new BitmapCacheManager(context, false, 0, 120);
        localBitmapCacheManager.setDefaultImage(R.drawable.icon_chat_default_image);
        localBitmapCacheManager.generateBitmapCacheWork();
    }

    /**
     * 本地缓存管理器
     */
    private BitmapCacheManager localBitmapCacheManager;

    @Override
    public View bindView(View convertView, final YYMessage yyMessage) {
        // Only a view whose tag is a VideoRowViewHolder is bound; any other view is returned
        // without changes.
        Object holder = convertView.getTag();
        if (holder instanceof VideoRowViewHolder) {
        	final VideoRowViewHolder videoRowViewHolder = (VideoRowViewHolder) holder;
            try {
                // Thumbnail loading is wrapped so that a failure only prints a stack trace and the
                // rest of the row is still bound.
                localBitmapCacheManager.loadFromCache(yyMessage.getRes_thumb_local(), videoRowViewHolder.videoCover);
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoRowViewHolder.videoSize.setText(FileUtils.bytes2kb(yyMessage.getChatContent().getFileSize()));
            // The duration is multiplied by 1000 as a long before formatting, so a value of 65 is
            // passed to getMinAndSec as 65000.
            videoRowViewHolder.videoDurition.setText(String.valueOf(TimeUtil.getMinAndSec(yyMessage.getChatContent().getDuration() * 1000L)));
            // A recycled holder may still show progress from an earlier message, so the ring is
            // reset to 0 on every bind.
            videoRowViewHolder.circlePercentView.setProgress(0);
            // There are three cases. If the local file exists, the play icon is shown. If it is
            // missing and res_status is exactly 0, the play icon is also shown. If it is missing
            // and the status is null or any other value, the failed icon is shown instead.
            if (!FileUtils.isFileExist(yyMessage.getRes_local())) {
                if ((yyMessage.getRes_status() != null && yyMessage.getRes_status() == 0)) {
                    videoRowViewHolder.playIcon.setVisibility(View.VISIBLE);
                    videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                    videoRowViewHolder.playFailedIcon.setVisibility(View.GONE);
                } else {
                    videoRowViewHolder.playIcon.setVisibility(View.GONE);
                    videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                    videoRowViewHolder.playFailedIcon.setVisibility(View.VISIBLE);
                }
            } else {
                videoRowViewHolder.playIcon.setVisibility(View.VISIBLE);
                videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                videoRowViewHolder.playFailedIcon.setVisibility(View.GONE);
            }

            // The listener closes over this bind's message and holder, and it is replaced on each
            // bind.
            videoRowViewHolder.videoCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file check runs again at tap time, since a download started from an
                    // earlier tap may have finished.
                    if (!FileUtils.isFileExist(yyMessage.getRes_local())) {
                    	videoRowViewHolder.playFailedIcon.setVisibility(View.GONE);
                    	videoRowViewHolder.circlePercentView.setVisibility(View.VISIBLE);
                    	videoRowViewHolder.playIcon.setVisibility(View.GONE);
                        download(yyMessage, videoRowViewHolder);
                    } else {
                        // A null intent from getVideoFileIntent does nothing. If no activity can
                        // handle the intent, startActivity throws, and a short toast is shown.
                        Intent intent = IMHelper.getVideoFileIntent(yyMessage.getRes_local());
                        if (intent != null) {
                            try {
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                ToastUtil.showShort(getContext(), "没有可以打开的内容");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            videoRowViewHolder.videoCover.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    showOpMessageDialog(yyMessage, true, false);
                    return true;
                }
            });
        }
        return convertView;
    }

    /**
     * The message is wrapped in a YYCombineMessage keyed by its pid, and a new Thread is started
     * on every call to run MessageResDownloadTask.downLoad with the DOWNLOAD_VIDEO mark.
     */
    private void download(final YYMessage yyMessage, final VideoRowViewHolder videoRowViewHolder) {
        final YYCombineMessage resourceMessage = new YYCombineMessage(yyMessage.getPid(), yyMessage);
        new Thread() {
            @Override
            public void run() {
                MessageResDownloadTask.getInstance().downLoad(yyMessage.getChatGroupId(), resourceMessage, MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO.ordinal(), new ResHttpCallBack.ResDownloadCallBack() {
                    @Override
                    public void onProgress(final int bytesWritten, final int totalSize) {
                    	// Callbacks may arrive off the main thread, so each UI change is posted
                    	// through circlePercentView to run on its UI thread.
                    	videoRowViewHolder.circlePercentView.post(new Runnable() {
                            @Override
                            public void run() {
                            	// The percentage multiplies by 100L to stay in long arithmetic.
                            	// For example, 512000 bytes written of a 1024000-byte file gives
                            	// 51200000 / 1024000 = 50. Int math would overflow once
                            	// bytesWritten passes about 21 MB.
                            	videoRowViewHolder.circlePercentView.setProgress((int) (bytesWritten * 100L / yyMessage.getChatContent().getFileSize()));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String res_local) {
                    	videoRowViewHolder.circlePercentView.post(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues values = new ContentValues();
                                values.put("res_local", res_local);
                                // The downloaded path is written to the message row keyed by pid
                                // under the column res_local, then the ring is hidden and the
                                // video is opened at once.
                                YZIMDBManager.message().updateMessage(yyMessage.getPid(), values);
                                videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                                Intent intent = IMHelper.getVideoFileIntent(res_local);
                                if (intent != null) {
                                    try {
                                        getContext().startActivity(intent);
                                    } catch (Exception e) {
                                        ToastUtil.showShort(getContext(), "没有可以打开的内容");
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                    // On failure the error is logged; the progress ring is hidden and the failed
                    // icon shown.
                    @Override
                    public void onFailure(Request request, Throwable throwable) {
                        throwable.printStackTrace();
                        // The stack trace is printed on the callback's thread; only the visibility
                        // changes are posted to the UI thread.
                        videoRowViewHolder.circlePercentView.post(new Runnable() {
                            @Override
                            public void run() {
                                videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                                videoRowViewHolder.playFailedIcon.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        }.start();
    }
    
}
