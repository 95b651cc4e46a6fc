/*
 * Sender for type 10 messages. Before the normal media flow, it grabs a frame near the start of
 * the video, saves it as a JPEG in the chat's cache folder and records its path as the message's
 * local thumbnail. Only new sends do this; resend goes straight through MediaMessageSender.
 */
package com.lantano.sns.im.core.sender.message;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import lombok.SneakyThrows;

/**
 * 小视频消息发送
 *
 */
public class MicVideoSender extends MediaMessageSender {

    @Override
    protected void processSendMessage() {
        buildVideoThumbnail();
        super.processSendMessage();
    }

    @SneakyThrows
    private void buildVideoThumbnail() {
        MediaMetadataRetriever radio = new MediaMetadataRetriever();
        try {
            radio.setDataSource(getMessage().getRes_local());
            // Asks for the sync frame at or before 1 microsecond, since getFrameAtTime takes
            // microseconds. If it returns null, compress throws, the catch logs it, and no
            // thumbnail path is set.
            Bitmap bitmap = radio.getFrameAtTime(1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            File thumbFile = new File(YMStorageUtil.getCachePath(8, getMessage().getChatGroupId()).getPath() + File.separator + UUID.randomUUID() + "_video_thumb.jpg");
            // The random UUID name makes a clash unlikely; an existing file would be deleted and
            // rewritten.
            if (thumbFile.exists()) {
                thumbFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(thumbFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            getMessage().setRes_thumb_local(thumbFile.getPath());
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }finally {
            // Released in every case, so the retriever's native resources are freed even when
            // extraction fails.
            radio.release();
        }
    }

}
