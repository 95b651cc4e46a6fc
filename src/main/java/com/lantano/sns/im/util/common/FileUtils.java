/*
 * Static file helpers: labels for paths and sizes, copying bytes into files, shrinking and
 * JPEG-compressing images, and opening a file in another app. Copying goes through a private write
 * that creates the parent directories, and streams are closed by a shared close that ignores
 * errors. The copy and save helpers log failures and return false instead of throwing.
 */
package com.lantano.sns.im.util.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lantano.sns.im.log.YYIMLogger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    public static boolean isFileExist(String path) {
        return YMStorageUtil.isFileExist(path);
    }

    /**
     * 扩展名（不含"."，大小写不变），无扩展名时为""
     */
    public static String getExt(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Only the last path element is examined, so a dot in a directory name is ignored:
        // "/a.b/c" gives "".
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index + 1);
    }

    /**
     * 在扩展名前插入后缀，如 ("a.jpg", "_thrumb") 得 "a_thrumb.jpg"；无扩展名时接在末尾
     */
    public static String appendFileName(String fileName, String suffix) {
        int index = fileName.lastIndexOf('.');
        // Only the last dot counts: ("a.tar.gz", "_s") gives "a.tar_s.gz".
        return index < 0 ? fileName + suffix : fileName.substring(0, index) + suffix + fileName.substring(index);
    }

    /**
     * 文件大小的显示文本，如 "512B"、"1.50KB"、"2.00MB"
     */
    public static String bytes2kb(long bytes) {
        DecimalFormat format = new DecimalFormat("0.00");
        // Thresholds are in binary units: 1536 bytes gives 1536 / 1024 = 1.50KB, and 1023 bytes
        // stays "1023B".
        if (bytes >= 1024 * 1024) {
            return format.format(bytes / 1024f / 1024f) + "MB";
        } else if (bytes >= 1024) {
            return format.format(bytes / 1024f) + "KB";
        }
        return bytes + "B";
    }

    public static String getFileMD5(File file) {
        return MD5Util.getFileMD5(file);
    }

    /**
     * 复制文件，目标目录不存在时创建
     */
    public static boolean copyFile(String sourcePath, String targetPath) {
        // Any failure, such as a missing source, is logged and yields false; an existing target is
        // overwritten.
        InputStream input = null;
        try {
            input = new FileInputStream(sourcePath);
            return write(input, new File(targetPath));
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            return false;
        } finally {
            close(input);
        }
    }

    /**
     * Overwrites the file with the buffered bytes; a failure is logged and yields false.
     */
    public static boolean convertToFile(ByteArrayOutputStream data, File file) {
        OutputStream output = null;
        try {
            file.getParentFile().mkdirs();
            output = new FileOutputStream(file);
            data.writeTo(output);
            return true;
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            return false;
        } finally {
            close(output);
        }
    }

    /**
     * Creates the parent directories and overwrites the file; the caller owns and closes input,
     * and errors propagate to it.
     */
    private static boolean write(InputStream input, File file) throws Exception {
        file.getParentFile().mkdirs();
        OutputStream output = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } finally {
            close(output);
        }
        return true;
    }

    /**
     * 按比例缩小加载图片，使其不超过 width x height，无法解码时为null
     */
    public static Bitmap getCompressBitmap(String path, int width, int height) {
        Bitmap bitmap = LoadBitmapUtil.getBitmapFromFile(path, width, height);
        // The smaller of the two ratios makes both sides fit while keeping the aspect ratio, e.g.
        // 2000x1000 into 800x800 gives min(0.4, 0.8) = 0.4, so 800x400.
        float scale = bitmap == null ? 1 : Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // An image that already fits (scale >= 1) is returned as loaded, and a null load stays
        // null.
        return scale >= 1 ? bitmap : Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * 以JPEG保存图片：从质量80起每次降10，直到不超过100KB或质量到10
     */
    public static void compressBmpToFile(Bitmap bitmap, File file) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 80;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // At most eight encodings (80, 70, …, 10); at quality 10 the result is kept even if it is
        // still over 100KB.
        while (output.size() > 100 * 1024 && quality > 10) {
            output.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        convertToFile(output, file);
    }

    /**
     * 用其他应用打开文件，类型由fileName的扩展名决定。No matching app throws
     * ActivityNotFoundException.
     */
    public static void openFile(String fileName, String path, Context context) {
        // The extension is lower-cased because MimeTypeMap matches lower-case extensions.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExt(fileName).toLowerCase(Locale.getDefault()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared in the app's manifest, or getUriForFile throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        context.startActivity(intent);
    }

    /**
     * Ignores null and swallows close errors, so a finally block never throws from here.
     */
    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
