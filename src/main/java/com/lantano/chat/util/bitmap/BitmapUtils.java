package com.lantano.chat.util.bitmap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lantano.chat.helper.im.IMHelper;
import com.lantano.sns.im.http.Response;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.util.common.LoadBitmapUtil;
import com.lantano.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.util.UUID;

/**
 * 图片处理工具
 */
public class BitmapUtils {

    /** 裁剪输出边长(px) */
    private static final int CROP_SIZE = 300;

    /**
     * 读取图片并按 reqSize 采样缩小：本地文件，或网络地址/附件ID（从 IM 下载）。Blocks on a
     * download, so call it off the main thread.
     *
     * @return 失败时为 null
     */
    public static Bitmap loadBitmap(String path, int reqSize) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (new File(path).exists()) {
            return LoadBitmapUtil.getBitmapFromFile(path, reqSize, reqSize);
        }
        try {
            Response response = YZHttpClient.get().url(IMHelper.getFullFilePath(path)).build().execute();
            try {
                return response.code() == 200
                        ? LoadBitmapUtil.getBitmapFromStream(response.body().bytes(), reqSize, reqSize) : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // 下载失败或地址无效
            return null;
        }
    }

    /**
     * 调用系统裁剪，裁成正方形。The result arrives in onActivityResult with requestCode; the
     * cropped JPEG is read from the returned Uri, since the crop result carries no path itself.
     *
     * @param imagePath 原图本地路径
     * @return 裁剪结果的Uri，无裁剪应用时为 null
     */
    public static Uri startCrop(Activity activity, String imagePath, int requestCode) {
        File outFile = new File(YMStorageUtil.getImagePath(""), "crop_" + UUID.randomUUID().toString() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri inUri;
        Uri outUri;
        //7.0+
        if (Build.VERSION.SDK_INT >= 24) {
            String authority = activity.getPackageName() + ".provider";
            inUri = FileProvider.getUriForFile(activity, authority, new File(imagePath));
            outUri = FileProvider.getUriForFile(activity, authority, outFile);
            // The grant flags cover the data and the clip, so the crop app may read the source
            // and write the output.
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            inUri = Uri.fromFile(new File(imagePath));
            outUri = Uri.fromFile(outFile);
        }
        intent.setDataAndType(inUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // 没有可用的裁剪应用
            return null;
        }
        return outUri;
    }
}
