/*
 * Decodes a GIF stream into an AnimationDrawable whose frames are BitmapDrawables, each added with
 * its decoded delay. It also keeps its own frame index, which an outside ticker advances through
 * nextFrame; each advance notifies the listener so the host view can redraw. AnimatedImageSpan
 * reads getDrawable and getFrameDuration at that index.
 */
package com.lantano.chat.ui.widget.emoji.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class AnimatedGifDrawable extends AnimationDrawable {
    public interface UpdateListener {
        void update();
    }

    private int mCurrentIndex = 0;
    private UpdateListener mListener;

    public AnimatedGifDrawable(Resources res, int size, InputStream is, UpdateListener listener) {
        mListener = listener;

        GifDecoder decoder = new GifDecoder();
        decoder.read(is);
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            Bitmap bitmap = decoder.getFrame(i);
            BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
            if (size > 0) {
                // With size 30 the bounds are (4,0,38,30), and AnimatedImageSpan takes rect.right,
                // 38, as the span width and rect.bottom, 30, as its height.
                drawable.setBounds(4, 0, size + 4 + 4, size);
            } else {
                drawable.setBounds(4, 0, bitmap.getWidth() + 4 + 4, bitmap.getHeight());
            }
            addFrame(drawable, decoder.getDelay(i));
            if (i == 0) {
                if (size > 0) {
                    drawable.setBounds(4, 0, size + 4 + 4, size);
                } else {
                    drawable.setBounds(4, 0, bitmap.getWidth() + 4 + 4, bitmap.getHeight());
                }
            }
        }
    }

    public void nextFrame() {
        // Wraps to 0 after the last frame, which needs at least one decoded frame, because a
        // modulo by a zero count throws.
        mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();
        if (mListener != null) {
            mListener.update();
        }
    }

    public int getFrameDuration() {
        return getDuration(mCurrentIndex);
    }

    public Drawable getDrawable() {
        return getFrame(mCurrentIndex);
    }
}
