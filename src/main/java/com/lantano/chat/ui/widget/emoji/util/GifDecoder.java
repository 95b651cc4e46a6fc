package com.lantano.chat.ui.widget.emoji.util;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF up front (with Glide's StandardGifDecoder), so frames and delays can
 * be read by index.
 */
public class GifDecoder {

    private final List<Bitmap> frames = new ArrayList<Bitmap>();
    private final List<Integer> delays = new ArrayList<Integer>();

    /**
     * Reads and decodes the stream; a broken GIF leaves the frames read so far.
     */
    public void read(InputStream is) {
        StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());
        decoder.read(is, 0);
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) break;
            frames.add(frame);
            delays.add(decoder.getDelay(i));
        }
        decoder.clear();
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int n) {
        return frames.get(n);
    }

    /**
     * 第 n 帧显示时长（毫秒）
     */
    public int getDelay(int n) {
        return delays.get(n);
    }

    /**
     * Hands out new buffers and never reuses them, because every frame is kept.
     */
    private static class SimpleBitmapProvider implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
