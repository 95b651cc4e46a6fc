/*
 * Static helpers for the IM screens: building server URLs from the IM settings, turning attachment
 * ids into download URLs, finding the highest session version in a batch of messages, converting
 * full-width characters, clipboard copy and paste, building a video-viewing intent, classifying
 * chat ids by their bare name, and storing each chat's unsent input in preferences under a
 * per-chat key. The methods share no state, and the URL builders read the singleton settings on
 * each call.
 */
package com.lantano.chat.helper.im;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.entity.YYMessage;

import java.io.File;
import java.util.List;

import org.jump.util.StringUtils;

/**
 * im辅助工具类
 */
public class IMHelper {
    public static String getTokenServlet() {
        String protocol = YZIMSettings.getInstance().getIMShortScheme();
        String url = protocol + "://" + YZIMSettings.getInstance().getIMShortServer() + "/sysadmin/rest/"
                + YZIMSettings.getInstance().getEtpKey() + "/" + YZIMSettings.getInstance().getAppKey() + "/token";
        return url;
    }

    /**
     * 判断是否是绝对路径
     *
     * @param url
     * @return
     */
    public static boolean isAbsoluteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The test uses contains rather than a prefix match, so a scheme appearing anywhere in the
        // string, such as inside a query, marks the URL as absolute.
        if (url.contains("http://")) {
            return true;
        } else if (url.contains("https://")) {
            return true;
        } else if (url.contains("ftp://")) {
            return true;
        }
        return false;
    }

    /**
     * 获取下载文件的全路径
     *
     * @param url 本地路径或者绝对路径
     * @return
     */
    public static String getFullFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (isAbsoluteUrl(url)) {
            return url;
        }
        // Anything not absolute is treated as an attachment id and appended unencoded as the
        // attachId query value. For example, the id abc gives
        // <downloadServer>/<etpKey>/<appKey>/download?attachId=abc.
        String etpKey = YZIMSettings.getInstance().getEtpKey();
        String appKey = YZIMSettings.getInstance().getAppKey();
        String downServerUrl = YZIMSettings.getInstance().getDownloadFileServer() + "/" + etpKey + "/" + appKey + "/download";
        downServerUrl += "?attachId=" + url;

        return downServerUrl;
    }

    /**
     * 获取消息集合中的最大sessionVersion
     *
     * @param messages
     * @return
     */
    public static long safeGetSessionVersion(List<YYMessage> messages) {
        // Starts at 0, so a null or empty list, null entries only, or versions that are all 0 or
        // lower give 0.
        long sessionVersion = 0;
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                YYMessage message = messages.get(i);
                if (message != null) {
                    if (message.getSessionVersion() > sessionVersion) {
                        sessionVersion = message.getSessionVersion();
                    }
                }
            }
        }
        return sessionVersion;
    }

    /**
     * 全角转半角
     *
     * @param input
     * @return
     */
    public static String ToDBC(String input) {
        // A null input throws NullPointerException here.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {     //全角空格
                c[i] = (char) 32;
            } else if ((c[i] > 65280) && (c[i] < 65375)) {    //其他全角字符
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public static void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is trimmed before it is placed on the clipboard.
        ClipData mClipData = ClipData.newPlainText("Label", content.trim());
        cmb.setPrimaryClip(mClipData);
    }

    /**
     * 获取剪贴板中的文本内容
     *
     * @param context
     * @return
     */
    public static String paste(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = cmb.getPrimaryClip();
        if (mClipData == null) {
            return null;
        }
        // Takes the last item of the primary clip; the result is null when that item carries no
        // text, such as one holding only a URI or an intent.
        ClipData.Item item = mClipData.getItemAt(mClipData.getItemCount() - 1);
        CharSequence text = item.getText();
        return text == null ? null : text.toString();
    }

    /**
     * 打开视频类型文件
     *
     * @param filePath 完整文件路径
     * @return
     */
    public static Intent getVideoFileIntent(String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(uri, "video/*");
        return intent;
    }

    /**
     * 判断是否是自己
     *
     * @param jid
     * @return
     */
    public static boolean isOwn(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        String userId = YYIMSessionManager.getInstance().getUserId();
        // Only the bare name produced by parseBareName is compared with the session user id.
        String barejid = StringUtils.parseBareName(jid);
        return barejid.equals(userId);
    }

    /**
     * 判断是否是系统会话
     *
     * @param jid
     * @return
     */
    public static boolean isSystemChat(String jid) {
        // A chat counts as a system chat if the whole jid is "IM" or its bare name is "admin",
        // both compared without regard to case.
        return "IM".equalsIgnoreCase(jid) || "admin".equalsIgnoreCase(StringUtils.parseBareName(jid));
    }

    /**
     * 获取某个频道的聊天内容缓存
     */
    public static String getChatContentCache(String chatId) {
        // The key is the prefix plus chatId, so a null chatId becomes a key ending in "null"; a
        // missing entry returns "".
        String reValue = YZPreferenceConfig.getInstance().getString(IMConfigConstant.CHAT_EDIT_PREFIX + chatId, "");
        return reValue;
    }

    /**
     * 缓存某个频道的输入内容（经常用户切换页面，保留用户输入内容）
     */
    public static void setChatContentCache(String chatId, String content) {
        YZPreferenceConfig.getInstance().setString(IMConfigConstant.CHAT_EDIT_PREFIX + chatId, content);
    }

    /**
     * 获取高德地图静态图片的请求地址-
     * @return
     */
    public static String getAMapImageUrl(){
        return IMConfigConstant.GET_AMAP_IMAGE_URL;
    }
}
