package com.lantano.sns.im.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.control.res.MessageResDownloadTask;
import com.lantano.sns.im.core.YYIMChat;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.util.common.FileUtils;
import com.lantano.sns.im.util.common.MD5Util;
import com.lantano.sns.im.util.common.YMStorageUtil;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.PubAccountMessagePacket;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jump.util.StringUtils;

public class JUMPHelper {

    /**
     * 用@号联接id和server
     *
     * @param userId
     * @param imServerName
     * @return
     */
    public static String uniteJidAndServer(String userId, String imServerName) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(imServerName)) {
            return null;
        }
        return userId + "@" + imServerName;
    }

    /**
     * True when the server part starts with the group-domain prefix, the same prefix
     * produceGroupJidFromCustomer puts before the IM server name; an address with no server part
     * is never a group.
     */
    public static boolean isGroupChat(String jidUser) {
        String server = StringUtils.parseServer(jidUser);
        if (TextUtils.isEmpty(server)) {
            return false;
        }
        return server.startsWith(YZIMSettings.getInstance().getChatGroupDomainPrefix());
    }

    /**
     * 判断 user 是否是登录用户自己发送的消息
     *
     * @param from
     * @return
     */
    public static boolean isOwn(String from) {
        // The sender counts as own when its bare name equals the logged-in user id held by
        // YYIMSessionManager; empty input is never own.
        if (TextUtils.isEmpty(from)) {
            return false;
        }
        String tmpId = YYIMSessionManager.getInstance().getUserId();
        return StringUtils.parseBareName(from).equals(tmpId);
    }

    public static boolean isSystemChat(String from) {
        // "IM" must match the whole value, ignoring case, while "admin" is compared with the bare
        // name, so an "admin" account on any server qualifies.
        return "IM".equalsIgnoreCase(from) || "admin".equalsIgnoreCase(StringUtils.parseBareName(from));
    }

    /**
     * 获取完整的文件地址
     *
     * @param attachId
     * @return
     */
    public static String getFullFilePath(String attachId) {
        // Values that already hold a scheme are returned as they are; any other value is treated
        // as an attachment id, so "abc" becomes the download server plus
        // "/etpKey/appKey/download?attachId=abc".
        if (TextUtils.isEmpty(attachId)) {
            return "";
        }

        if (isAbsoluteUrl(attachId)) {
            return attachId;
        }

        String etpKey = YZIMSettings.getInstance().getEtpKey();
        String appKey = YZIMSettings.getInstance().getAppKey();
        String shortUrl = YZIMSettings.getInstance().getDownloadFileServer() + "/" + etpKey + "/" + appKey + "/download";
        return shortUrl + "?attachId=" + attachId;
    }

    public static boolean isAbsoluteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("http://"))
            return true;
        else if (url.contains("https://"))
            return true;
        else if (url.contains("file://"))
            return true;
        else if (url.contains("ftp://"))
            return true;
        return false;
    }

    public static String getTime(long currentTime) {
        // A new formatter is made on each call, so no formatter instance is shared between
        // threads; the pattern follows the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
        Date date = new Date(currentTime);
        return formatter.format(date);
    }

    public static String getHourAndMin(long currentTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Date date = new Date(currentTime);
        return formatter.format(date);
    }


    public static String getMonthAndDay(long currentTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd", Locale.getDefault());
        Date date = new Date(currentTime);
        return formatter.format(date);
    }

    public static String getChatTime(long timesamp) {
        String result = "";

        // Days are compared by their formatted yyyyMMdd text, so the hour of either stamp does not
        // affect which label is picked.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);

        // The stamp's calendar date is compared with today and the two days before. For example,
        // a stamp on the day before today gives 1, which becomes "昨天 HH:mm". Anything else falls
        // back to MM-dd.
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        int daysAgo = -1;
        for (int i = 0; i < 3; i++) {
            if (sdf.format(cal.getTime()).equals(sdf.format(otherDay))) {
                daysAgo = i;
                break;
            }
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }

        switch (daysAgo) {
            case 0:
                result = "今天 " + getHourAndMin(timesamp);
                break;
            case 1:
                result = "昨天 " + getHourAndMin(timesamp);
                break;
            case 2:
                result = "前天 " + getHourAndMin(timesamp);
                break;
            default:
                result = getMonthAndDay(timesamp);
                break;
        }
        return result;

    }


    /**
     * 判断App是否在前台运行
     *
     * @param context
     * @return true:前台运行  false:后台运行
     */
    public static boolean isAppRunningForeground(Context context) {
        boolean inBackground = true;
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On API 21 and later the running process list is read, and only the first foreground
        // process is checked. inBackground turns false when this package is in it, and the method
        // returns its negation.
        if (Build.VERSION.SDK_INT > 20) {
            List<ActivityManager.RunningAppProcessInfo> infoList = activityManager.getRunningAppProcesses();
            if (infoList != null) {
                for (ActivityManager.RunningAppProcessInfo info : infoList) {
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        inBackground = true;
                        for (String activeProcess : info.pkgList) {
                            if (activeProcess.equalsIgnoreCase(context.getPackageName())) {
                                inBackground = false;
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            // On older releases the top activity of the most recent task decides, and this branch
            // relies on getRunningTasks returning at least one task.
            List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
            String topPackage = taskInfoList.get(0).topActivity.getPackageName();
            if (topPackage.equalsIgnoreCase(context.getPackageName())) {
                inBackground = false;
            }
        }
        return !inBackground;
    }

    public static String produceJidFromCustomer(String customerId) {
        // Example: customer "u1" with appKey "app" and etpKey "etp" gives "u1.app.etp@" followed
        // by the IM server name; the customer id is used as given.
        YZIMSettings chatSettings = YZIMSettings.getInstance();
        String accountName = customerId + "." + chatSettings.getAppKey() + "." + chatSettings.getEtpKey();
        return uniteJidAndServer(accountName, chatSettings.getImServerName());
    }

    public static String produceGroupJidFromCustomer(String customerId) {
        // Same account name as produceJidFromCustomer, but placed under the group domain:
        // "u1.app.etp@" plus the group prefix, a dot and the IM server name.
        YZIMSettings chatSettings = YZIMSettings.getInstance();
        String accountName = customerId + "." + chatSettings.getAppKey() + "." + chatSettings.getEtpKey();
        return uniteJidAndServer(accountName, chatSettings.getChatGroupDomainPrefix() + "." + chatSettings.getImServerName());
    }

    public static String processUserId(String userId) {
        // Input that already has both a name and a server part is kept; anything else is treated
        // as a customer id and expanded, so "u1@host" stays while "u1" gets the app and enterprise
        // keys.
        if (isFullJid(userId)) {
            return userId;
        } else {
            return produceJidFromCustomer(userId);
        }
    }

    public static String processChatGroupId(String groupId) {
        // Same rule as processUserId, but a bare id is expanded into the group domain.
        if (isFullJid(groupId)) {
            return groupId;
        } else {
            return produceGroupJidFromCustomer(groupId);
        }
    }

    public static boolean isFullJid(String jid) {
        // Both the name before "@" and the server after it, as StringUtils parses them, must be
        // non-empty.
        return (StringUtils.parseName(jid).length() > 0 && StringUtils.parseServer(jid).length() > 0);
    }

    public static String parseName(String user) {
        if (user == null)
            return null;
        // The last "@" is used, so "a@b@c" gives "a@b"; input without "@", or with "@" only at
        // index 0, is returned whole.
        int atIndex = user.lastIndexOf("@");
        if (atIndex <= 0) {
            return user;
        }
        else {
            return user.substring(0, atIndex);
        }
    }

    public static String getFullId(String userId){
        if(userId == null)
            return null;

        // Four cases follow. Input already containing "appKey.etpKey" keeps only the part before
        // its last "@", lowercased. Input without a resource gets ".appKey.etpKey" appended. An
        // anonymous id is returned unchanged. Any other id gets the suffix on its bare address,
        // and its resource is put back in its original case.
        YZIMSettings settings = YZIMSettings.getInstance();
        String mFullId = settings.getAppKey() + "." + settings.getEtpKey();
        if(userId.contains(mFullId)){
            return JUMPHelper.parseName(userId).toLowerCase(Locale.getDefault());
        }

        String resourceSub = StringUtils.parseResource(userId);
        if (TextUtils.isEmpty(resourceSub)){
            return (userId + "." + mFullId).toLowerCase(Locale.getDefault());
        } else {
            if (isAnonymousId(userId)){
                return userId;
            } else {
                String bare = StringUtils.parseBareAddress(userId);
                bare = (bare + "." + mFullId).toLowerCase(Locale.getDefault()) + "/" + resourceSub;
                return bare;
            }
        }
    }

    /**
     * 前端去掉appKey 和 etpKey
     * @param fullId
     * @return
     */
    public static String getBareId(String fullId){
        if (TextUtils.isEmpty(fullId))
            return fullId;

        // Everything from the first "." on is dropped and the rest lowercased, so "Tom.app.etp"
        // gives "tom"; a "." at index 0 leaves the whole value, lowercased.
        int index = fullId.indexOf(".");
        if (index > 0){
            return fullId.substring(0, index).toLowerCase(Locale.getDefault());
        } else
            return fullId.toLowerCase(Locale.getDefault());
    }

    public static boolean isAnonymousId(String userId){
        // The resource must be exactly "ANONYMOUS", case included.
        if ("ANONYMOUS".equals(StringUtils.parseResource(userId))){
            return true;
        } else {
            return false;
        }
    }

    /**
     * 匿名组件Id要保留 后缀部分
     *
     * @param userId
     * @return
     */
    public static String processAnonyousUser(String userId) {
        // Keeps the text before the first "/" and re-homes it on the IM server with the
        // "/ANONYMOUS" resource, so "guest/ANONYMOUS" becomes "guest@" plus the server plus
        // "/ANONYMOUS"; non-anonymous ids come back unchanged.
        if (isAnonymousId(userId)) {
            int atIndex = userId.indexOf("/");
            if (atIndex > 0) {
                String imServerName = YZIMSettings.getInstance().getImServerName();
                CharSequence result = uniteJidAndServer(userId.subSequence(0, atIndex).toString(), imServerName);
                result = result + "/ANONYMOUS";
                return result.toString();
            }
        }
        return userId;
    }

    public static int parseClient(String client) {
        // Codes are 0 for android, 1 for ios, 2 for web and 3 for pc or desktop. Substring checks
        // run in that order, "desktop" must match exactly, and any other name also gives 0; client
        // must not be null.
        if (client.contains("android")) {
            return 0;
        } else if (client.contains("ios")) {
            return 1;
        } else if (client.contains("web")) {
            return 2;
        } else if (client.contains("pc") || client.equals("desktop")) {
            return 3;
        }
        return 0;
    }

    public static String processPubAccountId(String accountId) {
        // Same rule as processUserId; a bare id is expanded under the "pubaccount." server.
        if (isFullJid(accountId)) {
            return accountId;
        } else {
            return producePubAccountJidFromCustomer(accountId);
        }
    }

    public static String producePubAccountJidFromCustomer(String customerId) {
        YZIMSettings chatSettings = YZIMSettings.getInstance();
        String accountName = customerId + "." + chatSettings.getAppKey() + "." + chatSettings.getEtpKey();
        return uniteJidAndServer(accountName, "pubaccount." + chatSettings.getImServerName());
    }

    public static String produceJid(String id, String chatType) {
        // Group and public-account ids are always rebuilt from the given id, while "chat" and any
        // unknown type go through processUserId, so a full user address passes through; chatType
        // must not be null.
        if (chatType.equals("pubaccountchat")) {
            return producePubAccountJidFromCustomer(id);
        } else if (chatType.equals("groupchat")) {
            return produceGroupJidFromCustomer(id);
        } else if (chatType.equals("chat")) {
            return processUserId(id);
        }
        return processUserId(id);
    }

    public static boolean isPubAccountJid(String from) {
        if (TextUtils.isEmpty(from)) {
            return false;
        }
        // Matches the "pubaccount." host built by producePubAccountJidFromCustomer, as a substring
        // test on the server part.
        String host = StringUtils.parseServer(from);
        if (host.contains("pubaccount")) {
            return true;
        }
        return false;
    }

    public static boolean isPubaccountId(String id){
        if (TextUtils.isEmpty(id)){
            return false;
        }
        // Decided by the prefix of the raw id alone; no server part is looked at.
        boolean identify = id.startsWith("msgaccount") || id.startsWith("appaccount");
        return identify;
    }

    public static String getTimeFromSec(long second) {
        // Under an hour the result is mm:ss, otherwise hh:mm:ss, each part padded to two digits:
        // 125 gives "02:05" and 3725 gives "01:02:05"; hours are not wrapped at 24.
        long min = second / 60;
        if (min < 60) {
            long sec = second % 60;
            return (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
        } else {
            long h = min / 60;
            long tmpMin = min % 60;
            long tmpsec = second % 60;

            return (h < 10 ? "0" + h : h) + ":" + (tmpMin < 10 ? "0" + tmpMin : tmpMin) + ":" + (tmpsec < 10 ? "0" + tmpsec : tmpsec);

        }

    }

    /**
     * 属于本应用的id前缀
     * @return
     */
    public static String getPreTag(){
        // Example: etpKey "etp", appKey "app" and package "com.demo" give "etp_app_com.demo_".
        return YZIMSettings.getInstance().getEtpKey() + "_" + YZIMSettings.getInstance().getAppKey() + "_"
                + getPacketId() + "_";
    }

    public static String getPacketId(){
        // Uses the package name of the app context held by YYIMChat, or an empty string when no
        // context or application info is available.
        Context appContext = YYIMChat.getInstance().getAppContext();
        if (appContext != null && appContext.getApplicationInfo() != null){
            return appContext.getApplicationInfo().packageName;
        } else {
            return "";
        }
    }

    /**
     * 获取时间距离当前多久
     * @param date 时间
     * @return
     */
    public static int getTimeFromNowInHour(long date){
        Date beginDate = new Date(date);
        Date endDate = new Date(System.currentTimeMillis());
        // The difference is truncated toward zero, so 90 minutes gives 1; a date in the future
        // gives a negative count.
        long dif = endDate.getTime() - beginDate.getTime();
        int hours = (int) (dif * 1.0 / 1000 /60 / 60);
        return hours;
    }

    /**
     * 把YYMessage转换成为协议包
     *
     * @param message
     * @return
     */
    public static AbstractMessagePacket combineToMessagePacket(YYMessage message) {
        AbstractMessagePacket messagePacket = null;
        String fromId;
        String toId;

        // Groups go to the group domain, and anonymous ids keep their "/ANONYMOUS" resource. A
        // receiver with the logged-in user's own name is rebuilt from its bare name with its
        // resource re-added, so it can target another client of the same account. Public-account
        // chats use the pubaccount domain, and all else is treated as a user id.
        if (message.isGroupChat()) {
            toId = processChatGroupId(message.getToId());
        } else {
            if (isAnonymousId(message.getToId())) {
                toId = processAnonyousUser(message.getToId());
            } else {
                if (isOwn(message.getToId())) {
                    toId = processUserId(StringUtils.parseBareName(message.getToId()));
                    String clientId = StringUtils.parseResource(message.getToId());
                    if (!TextUtils.isEmpty(clientId)) {
                        toId = toId + "/" + clientId;
                    }
                } else if ("pubaccountchat".equals(message.getChat_type())) {
                    toId = processPubAccountId(message.getToId());
                } else {
                    toId = processUserId(message.getToId());
                }
            }
        }
        // The sender follows the same anonymous rule; every other sender goes through
        // processUserId.
        if (isAnonymousId(message.getFromId())) {
            fromId = processAnonyousUser(message.getFromId());
        } else {
            fromId = processUserId(message.getFromId());
        }
        // The switch needs a non-null chat type. Unknown types get a plain MessagePacket built the
        // same way as "chat", while group packets are built from the group address alone.
        switch (message.getChat_type()){
            case "chat":
                messagePacket = new MessagePacket(fromId, toId
                        , AbstractMessagePacket.ContentType.valueOf(message.getType())
                        , message.getMessage(), !message.isGroupChat());
                break;
            case "groupchat":
                messagePacket = new MUCMessagePacket(toId, AbstractMessagePacket.ContentType.valueOf(message.getType()), message.getMessage());
                List<String> atContainers = message.getChatContent().getAtUser();
                // 0: 无@, 1: @所有人, 2: @指定成员
                int statRed = 0;
                Set<String> atUserIds = new HashSet<String>();
                // If "im_atall" appears the loop stops with state 1, though names seen before it
                // stay in atUserIds; otherwise each name is collected and the state becomes 2.
                if (atContainers != null && atContainers.size() > 0) {
                    for (String username : message.getChatContent().getAtUser()) {
                        if (username.equals("im_atall")) {
                            statRed = 1;
                            break;
                        } else {
                            atUserIds.add(username);
                            statRed = 2;
                        }
                    }
                }
                ((MUCMessagePacket)messagePacket).setStatMem(atUserIds);
                ((MUCMessagePacket)messagePacket).setStatRead(statRed);
                break;
            case "pubaccountchat":
                messagePacket = new PubAccountMessagePacket(fromId, toId
                        , AbstractMessagePacket.ContentType.valueOf(message.getType())
                        , message.getMessage(), true);
                break;
            default:
                messagePacket = new MessagePacket(fromId, toId
                        , AbstractMessagePacket.ContentType.valueOf(message.getType())
                        , message.getMessage(), !message.isGroupChat());
                break;
        }
        // A non-empty pid replaces the packet's id, so the packet carries the message's own id.
        if (!TextUtils.isEmpty(message.getPid())) {
            messagePacket.setId(message.getPid());
        }
        return messagePacket;
    }

    public static int safeParseInt(String intStr) {
        // -1 is returned for any parse failure, null included, so a real -1 input cannot be told
        // apart from a failure; safeParseLong follows the same rule.
        int result = -1;
        try {
            result = Integer.parseInt(intStr);
        } catch (Exception e) {
            //no-op
        }
        return result;
    }

    public static long safeParseLong(String longStr) {
        long result = -1;
        try {
            result = Long.parseLong(longStr);
        } catch (Exception e) {
            //no-op
        }
        return result;
    }

    public static boolean safeParseBoolean(Object booleanStr) {
        boolean result = false;
        // Null input fails on toString and yields false; only "true", in any case, gives true.
        try {
            result = Boolean.parseBoolean(booleanStr.toString());
        } catch (Exception e) {
            //no-op
        }
        return result;
    }

    public static String safeParseString(Object str) {
        // Null becomes an empty string; any other object goes through its own toString.
        String result = "";
        if (str == null) {
            return result;
        }
        result = str.toString();
        return result;
    }

    public static List<String> safeParseList(Object list) {
        List<String> result;
        // The cast checks only that the object is a List, not its element type; a non-list yields
        // an empty list, and null is returned as null.
        try {
            result = (List<String>) list;
        } catch (Exception e) {
            result = new ArrayList<>();
        }
        return result;
    }

    public static int safeGetListSize(Collection target){
        // A null collection counts as size 0.
        if (target == null)
            return 0;
        else
            return target.size();
    }

    /**
     * 判断某个日期距离当前是否在一个小时以内
     *
     * @param date
     * @return
     */
    public static boolean isDateInOneDay(long date) {
        // True only when the date is not in the future and at most one hour old; exactly one hour
        // still counts.
        Date beginDate = new Date(date);
        Date endDate = new Date(System.currentTimeMillis());
        long different = endDate.getTime() - beginDate.getTime();

        if (different < 0) {
            return false;
        }
        double hour = different * 1.0 / 1000 / 60 / 60;
        if (hour > 1) {
            return false;
        } else {
            return true;
        }
    }

    public static String toString(List<String> list) {
        if (list == null) {
            return "null";
        }

        // Example: ["a", "b"] gives "['a', 'b']", an empty list gives "[]" and null gives the text
        // "null".
        int iMax = list.size() - 1;
        if (iMax == -1) {
            return "[]";
        }

        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i = 0; ; i++) {
            b.append("'").append(list.get(i)).append("'");
            if (i == iMax) {
                return b.append(']').toString();
            }
            b.append(", ");
        }
    }

    /**
     * 获取异常的消息
     *
     * @return
     */
    public static String getExceptionMsg(Throwable exception, String hintMsg) {
        // exception must not be null; an empty or null message falls back to hintMsg.
        if (!TextUtils.isEmpty(exception.getMessage())) {
            return exception.getMessage();
        } else {
            return hintMsg;
        }
    }

    //为区分数据库，通过当前登录用户获取tag
    public static String getTagByUserMark(String tag){
        // Example: tag "db" for user "u1" gives "db_u1", so each logged-in user gets a separate
        // name.
        return tag + "_" + YYIMSessionManager.getInstance().getUserId();
    }

    public static String getLocalPathByAttachId(String dir, String attachId, int type, String extension, int downloadMark) {
        // The file name is the MD5 of the attachment id plus the extension. Originals and
        // thumbnails get a "_original" or "_thrumb" suffix through FileUtils. A video preview
        // always uses ".jpg" whatever extension is passed, and any other mark keeps the plain
        // name.
        File target = YMStorageUtil.getCachePath(type, dir);
        String fileName = MD5Util.encodeByMD5(attachId) + "." + extension;
        if (downloadMark == MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal()) {//原始大文件的后缀
            fileName = FileUtils.appendFileName(fileName, "_original");
        } else if (downloadMark == MessageResDownloadTask.DownloadMark.DOWNLOAD_THRUMB.ordinal()) {//缩略图的后缀
            fileName = FileUtils.appendFileName(fileName, "_thrumb");
        } else if (downloadMark == MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal()){//视频预览图后缀
            fileName = FileUtils.appendFileName(MD5Util.encodeByMD5(attachId) + ".jpg", "_video_thrumb");
        }
        target = new File(target, fileName);
        return target.getPath();
    }

    /**
     * 功能描述:拷贝聊天文件到聊天文件夹
     */
    public static String copyChatFile(String account, int storeType, String localPath) {
        try {
            // The file keeps its name inside the account's cache folder; copying is skipped when
            // source and target are the same path, and a missing file or any exception gives an
            // empty string.
            if (YMStorageUtil.isFileExist(localPath)) {
                File file = new File(localPath);
                File target = YMStorageUtil.getCachePath(storeType, account);
                File copyFile = new File(target, file.getName());
                if (!file.getPath().equals(copyFile.getPath())) {
                    FileUtils.copyFile(localPath, copyFile.getPath());
                }
                localPath = copyFile.getPath();
            } else {
                localPath = "";
            }
        } catch (Exception e) {
            localPath = "";
        }
        return localPath;
    }

    public static boolean isGif(String localPath) {
        // Only all-lowercase or all-uppercase endings match and no dot is required, so "a.Gif"
        // does not count.
        if (!TextUtils.isEmpty(localPath) && (localPath.endsWith("gif") || localPath.endsWith("GIF"))) {
            return true;
        }
        return false;
    }

}
