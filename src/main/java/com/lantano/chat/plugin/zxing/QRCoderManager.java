/*
 * Reads a QR code from a still image off the main thread. scanningImage loads the image through
 * BitmapUtils, scaled by MAX_SIZE. decode then turns its ARGB pixels into a luminance source and
 * tries zxing's QR reader with two binarizers in turn; the first that succeeds gives the result.
 * The callback gets the text, or an error code that tells an image that could not be loaded apart
 * from an image with no readable code.
 */
package com.lantano.chat.plugin.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lantano.chat.util.bitmap.BitmapUtils;
import com.lantano.sns.im.exception.YYIMErrorConsts;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * 识别图片中的二维码
 */
public class QRCoderManager {

    /** 识别时图片缩放的参考边长(px) */
    private static final int MAX_SIZE = 1024;

    private static QRCoderManager instance;

    /**
     * Created lazily under the class lock; the instance holds no state, so it only gives one
     * access point.
     */
    public static synchronized QRCoderManager getInstance() {
        if (instance == null) {
            instance = new QRCoderManager();
        }
        return instance;
    }

    private QRCoderManager() {
    }

    /**
     * 在线程池中识别，结果回调不在主线程
     *
     * @param path 本地路径、网络地址或附件ID
     */
    public void scanningImage(final String path, final YYIMCallBack<String> callBack) {
        // Each call queues its own task; scans share no fields, so several can run at once.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtils.loadBitmap(path, MAX_SIZE);
                if (bitmap == null) {
                    // EXCEPTION_UNKNOWN marks a load failure, while EXCEPTION_SEARCH_EMPTY below
                    // marks an image that loaded but held no code.
                    callBack.onError(YYIMErrorConsts.EXCEPTION_UNKNOWN, "图片读取失败");
                    return;
                }
                String text = decode(bitmap);
                if (text == null) {
                    callBack.onError(YYIMErrorConsts.EXCEPTION_SEARCH_EMPTY, "未识别到二维码");
                } else {
                    callBack.onSuccess(text);
                }
            }
        });
    }

    /**
     * @return 二维码内容，未识别到时为 null
     */
    private String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1024x768 bitmap needs 786,432 ints, about 3 MB, on top of the
        // bitmap itself.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Both wrap the same source. HybridBinarizer picks local thresholds and
        // GlobalHistogramBinarizer uses one threshold for the whole image, so each can succeed
        // where the other fails.
        BinaryBitmap[] images = {new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))};
        // A ReaderException covers not-found, checksum and format failures, and moves on to the
        // next binarizer; null means both failed.
        for (BinaryBitmap image : images) {
            try {
                return new QRCodeReader().decode(image, hints).getText();
            } catch (ReaderException e) {
                // 换一种二值化再试
            }
        }
        return null;
    }
}
