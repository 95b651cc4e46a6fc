/*
 * Maps a file name to one of three drawable icons by looking up its lower-cased extension in fixed
 * image and audio lists.
 */
package com.lantano.chat.util.file;

import com.lantano.chat.R;
import com.lantano.sns.im.util.common.FileUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

    private static final List<String> IMAGE_EXTS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIO_EXTS = Arrays.asList("mp3", "amr", "wav", "aac", "m4a", "ogg", "flac");

    /**
     * 按文件扩展名取图标：图片、音频，其余为通用文件图标
     */
    public static int getFileIcon(String fileName) {
        // Lower-casing first makes the match case-insensitive, e.g. an extension of JPG matches
        // jpg and gives the image icon; anything unlisted gets the generic icon.
        String ext = FileUtils.getExt(fileName).toLowerCase(Locale.getDefault());
        if (IMAGE_EXTS.contains(ext)) {
            return R.drawable.local_file_img;
        }
        if (AUDIO_EXTS.contains(ext)) {
            return R.drawable.local_file_music;
        }
        return R.drawable.icon_file;
    }
}
