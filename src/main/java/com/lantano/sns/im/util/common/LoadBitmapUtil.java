/*
 * Decodes images from files, byte arrays and resources at a reduced size. It also reads an image's
 * size and EXIF rotation, and rotates, PNG-encodes and saves bitmaps. Each sized loader makes two
 * decode passes. A bounds-only pass from boundsOptions fills outWidth and outHeight, and
 * sampleOptions turns those into an inSampleSize for the pixel pass. The methods share no state
 * apart from TAG, which the failure logging uses.
 */
package com.lantano.sns.im.util.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.lantano.sns.im.entity.YZImageSize;
import com.lantano.sns.im.log.YYIMLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片加载工具。The sized loaders decode with the largest power-of-two sample size that still
 * leaves both sides at least the requested size; they return null when the data cannot be decoded.
 */
public class LoadBitmapUtil {

    private static final String TAG = LoadBitmapUtil.class.getSimpleName();

    /**
     * Doubles the sample size as long as halving once more still meets both requests. Example:
     * 4000x3000 with a request of 1000x700 goes from 1 to 2 (2000x1500), then to 4 (1000x750), and
     * stops because 4000/8 is below 1000. A request of zero or less keeps 1, so the image decodes
     * at full size.
     */
    private static BitmapFactory.Options sampleOptions(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        return options;
    }

    /**
     * With inJustDecodeBounds set, the decode returns null and only fills the out fields, so no
     * pixel memory is allocated. Each call makes a new object, which keeps this pass apart from
     * the pixel pass.
     */
    private static BitmapFactory.Options boundsOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }

    public static Bitmap getBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options bounds = boundsOptions();
        // The bounds pass must run first because its outWidth and outHeight feed the sample size;
        // the file is then read again for the pixels.
        BitmapFactory.decodeFile(path, bounds);
        return BitmapFactory.decodeFile(path, sampleOptions(bounds.outWidth, bounds.outHeight, reqWidth, reqHeight));
    }

    public static Bitmap getBitmapFromStream(byte[] data, int reqWidth, int reqHeight) {
        // Checked here because data.length would throw on null.
        if (data == null) {
            return null;
        }
        BitmapFactory.Options bounds = boundsOptions();
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        return BitmapFactory.decodeByteArray(data, 0, data.length, sampleOptions(bounds.outWidth, bounds.outHeight, reqWidth, reqHeight));
    }

    public static Bitmap getBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options bounds = boundsOptions();
        BitmapFactory.decodeResource(res, resId, bounds);
        return BitmapFactory.decodeResource(res, resId, sampleOptions(bounds.outWidth, bounds.outHeight, reqWidth, reqHeight));
    }

    /**
     * 图片宽高（不解码像素），无法识别时为0x0
     */
    public static YZImageSize getImageSize(String path) {
        BitmapFactory.Options bounds = boundsOptions();
        BitmapFactory.decodeFile(path, bounds);
        // A failed bounds pass leaves the out fields negative, and Math.max clamps them to 0.
        return new YZImageSize(Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0));
    }

    /**
     * 读取图片EXIF中的旋转角度：0、90、180或270
     */
    public static int readPictureDegree(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL, and mirrored or transposed values also
            // fall through to 0 below.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            return 0;
        }
    }

    /**
     * 顺时针旋转图片，返回新图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // A zero or whole-turn angle such as 360 or -720 returns the same instance, not a copy.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The source bitmap is left as it is; for 90 or 270 the result has its width and height
        // swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * PNG编码，bitmap为null时返回null
     */
    public static byte[] bmpToByteArray(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * 以JPEG（质量100）保存到path，失败只记录日志
     */
    public static void save(Bitmap bitmap, String path) {
        FileOutputStream output = null;
        try {
            File file = new File(path);
            // A path with no parent gives a null parent and throws here, and the catch only logs
            // it.
            file.getParentFile().mkdirs();
            output = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        } finally {
            FileUtils.close(output);
        }
    }
}
