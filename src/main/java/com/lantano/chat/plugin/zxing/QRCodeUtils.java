/*
 * Draws text as a square QR bitmap with zxing, optionally with a logo over the centre. The encoder
 * returns a module matrix of exactly size by size pixels. It is copied into an ARGB pixel array
 * and turned into a Bitmap. A logo is painted onto a mutable copy.
 */
package com.lantano.chat.plugin.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtils {

    /**
     * 生成正方形二维码图片
     *
     * @param text 内容
     * @param size 边长(px)
     * @param logo 中间的图标，可为 null
     * @return 二维码，生成失败时为 null
     */
    public static Bitmap encodeTextToQRCode(String text, int size, Bitmap logo) {
        // A non-positive size would give an empty pixel array and a failed createBitmap below, so
        // it returns null here.
        if (text == null || size <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone one module wide leaves more of the fixed size to the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        // A logo hides the middle modules, so the highest error correction is used with it.
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Row-major order: for size 300, pixel x=5, y=2 lands at 2*300+5 = 605.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        // A bitmap built from a pixel array is immutable, so the logo is drawn onto a mutable
        // copy.
        if (logo != null) {
            // 图标占边长的 1/5，居中
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // For size 500 the logo is 100 px and left is 200, so it spans 200 to 300 on both
            // axes; integer division may shift it by a pixel for odd sizes.
            int logoSize = size / 5;
            int left = (size - logoSize) / 2;
            new Canvas(result).drawBitmap(logo, null, new Rect(left, left, left + logoSize, left + logoSize), null);
            return result;
        }
        return bitmap;
    }
}
