/*
 * Builds and creates the per-chat folders that message files are kept in, checks and creates
 * paths, and deletes a chat's folder tree. A path resolves through getExternalDir, then
 * getChatDir, then the kind folder that getCachePath picks. The image, audio and location helpers
 * only fix the type.
 */
package com.lantano.sns.im.util.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lantano.sns.im.core.YYIMChat;

import java.io.File;

/**
 * 存储路径。Chat files live under {external files dir}/yyim/{chat or account id}/{kind}, where kind
 * follows the message type (8 image, 64 audio, 4 file, 10 video, 128 location, else other). The
 * app's external files dir is used, or its files dir when there is none. Every returned directory
 * exists.
 */
public class YMStorageUtil {

    private static final String ROOT = "yyim";

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 应用的外部文件目录，无外部存储时为内部文件目录
     */
    public static File getExternalDir() {
        Context context = YYIMChat.getInstance().getAppContext();
        // getExternalFilesDir can return null even when storage is mounted, so that case also
        // falls back to the files dir.
        File dir = isSdcardExist() ? context.getExternalFilesDir(null) : null;
        return dir != null ? dir : context.getFilesDir();
    }

    private static File getChatDir(String dir) {
        File root = new File(getExternalDir(), ROOT);
        // An empty dir gives the yyim root itself, not a chat folder.
        return TextUtils.isEmpty(dir) ? root : new File(root, dir);
    }

    /**
     * 按消息类型取聊天文件目录
     *
     * @param type 消息类型
     * @param dir  会话id或账号，为空时不分会话
     */
    public static File getCachePath(int type, String dir) {
        String kind;
        switch (type) {
            case 8:
                kind = "image";
                break;
            case 64:
                kind = "audio";
                break;
            case 4:
                kind = "file";
                break;
            case 10:
                kind = "video";
                break;
            case 128:
                kind = "location";
                break;
            default:
                kind = "other";
                break;
        }
        // Example: type 64 with dir abc gives {external}/yyim/abc/audio, and type 2 with the same
        // dir gives {external}/yyim/abc/other.
        File file = new File(getChatDir(dir), kind);
        file.mkdirs();
        return file;
    }

    public static File getImagePath(String dir) {
        return getCachePath(8, dir);
    }

    public static File getAudioPath(String dir) {
        return getCachePath(64, dir);
    }

    public static File getLocationPath(String dir) {
        return getCachePath(128, dir);
    }

    /**
     * 目录不存在时创建，返回目录是否存在
     */
    public static boolean checkDirPath(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 删除某会话的全部本地文件
     */
    public static void clearCache(String dir) {
        // The guard matters: an empty dir would resolve to the whole yyim root and delete every
        // chat's files.
        if (!TextUtils.isEmpty(dir)) {
            delete(getChatDir(dir));
        }
    }

    private static void delete(File file) {
        // Children are deleted first because File.delete fails on a folder that is not empty.
        // listFiles returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
