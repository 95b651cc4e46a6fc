package com.lantano.chat.helper;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

/**
 * 语音消息播放。One voice plays at a time; its play icon animates while it plays when the icon is
 * an animation-list.
 */
public class RecordManager {

    private static RecordManager instance;

    private MediaPlayer player;
    private String playingPath;
    private ImageView playingView;

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    private RecordManager() {
    }

    /**
     * 播放语音。Tapping the voice that is playing stops it; another voice stops the current one
     * first.
     *
     * @param path      本地语音文件
     * @param view      播放图标
     * @param direction 消息方向，0 收到 1 发出
     */
    public synchronized void play(String path, ImageView view, int direction) {
        boolean same = player != null && path != null && path.equals(playingPath);
        stop();
        if (same || path == null) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.prepare();
            player.start();
            playingPath = path;
            playingView = view;
            animate(view, true);
        } catch (Exception e) {
            stop();
        }
    }

    /**
     * 停止播放
     */
    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // 未开始播放
            }
            player.release();
            player = null;
        }
        animate(playingView, false);
        playingView = null;
        playingPath = null;
    }

    private void animate(ImageView view, boolean start) {
        Drawable drawable = view == null ? null : view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            if (start) {
                animation.start();
            } else {
                animation.stop();
                animation.selectDrawable(0);
            }
        }
    }
}
