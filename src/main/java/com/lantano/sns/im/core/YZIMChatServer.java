/*
 * Serves as the singleton entry point for chat operations. It builds typed message contents for
 * text, business, image, audio, location, file, video, share and custom messages, and hands each
 * one to MessageSendManager. Forwarding works differently: it builds, stores and sends its
 * outgoing message itself over the JUMPManager connection. A static list of packet handlers is
 * started by init once a connection exists, and stopped by logout, which also stops YZIMService.
 * Image preparation, read receipts and every forward run on CommonThreadPoolExecutor. Password,
 * push-token and URL-preview calls first get a session token and then make an HTTP request through
 * YZHttpClient.
 */
package com.lantano.sns.im.core;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.control.YZIMService;
import com.lantano.sns.im.control.res.MessageResDownloadTask;
import com.lantano.sns.im.core.handler.ChatGroupHandler;
import com.lantano.sns.im.core.handler.DeliverHandler;
import com.lantano.sns.im.core.handler.PacketHandler;
import com.lantano.sns.im.core.handler.PubAccountHandler;
import com.lantano.sns.im.core.handler.RosterHandler;
import com.lantano.sns.im.core.handler.UserHandler;
import com.lantano.sns.im.core.handler.message.DeliveryReceiptHandler;
import com.lantano.sns.im.core.handler.message.MessageHandler;
import com.lantano.sns.im.core.offer.ChatGroupOffer;
import com.lantano.sns.im.core.offer.ChatOffer;
import com.lantano.sns.im.core.offer.DeliverOffer;
import com.lantano.sns.im.core.offer.MessageOffer;
import com.lantano.sns.im.core.offer.UserOffer;
import com.lantano.sns.im.core.sender.MessageSendManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.MessageDBTable;
import com.lantano.sns.im.entity.YYChatGroup;
import com.lantano.sns.im.entity.YYFile;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.entity.YYUrlInfo;
import com.lantano.sns.im.entity.YZImageSize;
import com.lantano.sns.im.entity.message.YYAppBusinessEntity;
import com.lantano.sns.im.entity.message.YYCombineMessage;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.callback.StringCallback;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.UrlHelper;
import com.lantano.sns.im.util.common.FileUtils;
import com.lantano.sns.im.util.common.LoadBitmapUtil;
import com.lantano.sns.im.util.common.YMStorageUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;
import com.yonyou.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.yonyou.uap.sns.protocol.util.IDMaker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 聊天交互逻辑类
 *
 */
public class YZIMChatServer {
    private static final String TAG = "YZIMChatServer";
    /**
     * Packet handlers that addPacketListeners starts and removePacketListeners cancels. The static
     * block below fills it once at class load. That happens after the instance field is created,
     * which causes no problem because the constructor only logs.
     */
    private static List<PacketHandler> managers = new ArrayList<PacketHandler> ();

    private static YZIMChatServer instance = new YZIMChatServer();
    /**
     * Pixel threshold for image sending. Images with both sides below it are copied unchanged. It
     * is also the bounding width and height passed to FileUtils.getCompressBitmap when an image is
     * shrunk.
     */
    private int MIN_IMAGE_SIZE = 1280;

    /**
     * Per-contact notification switches keyed by bare id, held only in this in-memory map.
     * setUserMessageNotify writes them, and isUserMessageNotify treats a missing key as enabled.
     */
    private Map<String,Boolean> userMessageNotifySettings = new HashMap<String,Boolean>();

    private YZIMChatServer() {
        YYIMLogger.d(TAG, "YZIMChatServer init");
    }

    /**
     * Returns the instance created eagerly at class load, so every caller shares the same settings
     * map.
     */
    public static synchronized YZIMChatServer getInstance() {
        return instance;
    }

    static {
        // Handlers are monitored and later cancelled in this registration order.
        managers.add(ChatGroupHandler.getInstance());
        managers.add(PubAccountHandler.getInstance());
        managers.add(MessageHandler.getInstance());
        managers.add(UserHandler.getInstance());
        managers.add(DeliveryReceiptHandler.getInstance());
        managers.add(DeliverHandler.getInstance());
        managers.add(RosterHandler.getInstance());
    }

    /**
     * Requires an existing connection object; without one it throws IllegalArgumentException. When
     * already connected and authenticated it returns early, so handlers are not registered twice.
     * In any other state, such as connected but not yet authenticated, it registers all handlers.
     */
    void init() {
        JUMPManager conn = JUMPManager.getInstance();
        if(conn == null || conn.getConnection() == null) {
            YYIMLogger.d(TAG, "connection is null!");
            throw new IllegalArgumentException("connection is null!");
        }else if(conn.isConnected() && conn.isAuthenticated()){
            //已连接并已认证，不再重复注册监听
            return;
        }

        addPacketListeners();
    }

    /**
     * Calls monitor on each handler in list order. The try wraps the whole loop, so an exception
     * from one handler ends the loop and the handlers after it stay unmonitored. The exception is
     * only logged and never reaches the caller.
     */
    void addPacketListeners() {
        try {
            PacketHandler handler ;
            for(Iterator<PacketHandler> iterator = managers.iterator(); iterator.hasNext();) {
                handler = iterator.next();
                handler.monitor();
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * 发送文本消息
     *
     * @param toId
     *            消息发送给谁
     * @param content
     *            文本消息
     * @param chatType
     *            消息发送类型
     *
     */
    public void sendTextMessage(String toId, String content, String chatType) {
        // Passes a null callback, so the send result is reported to no one.
        sendTextMessage(toId, content, chatType, null);
    }

    /**
     * 发送文本消息
     *
     * @param toId
     *            消息发送给谁
     * @param content
     *            文本消息
     * @param callBack
     *            发送结果回调
     * @param chatType
     *            消息发送类型
     *
     */
    public void sendTextMessage(String toId, String content, String chatType, YYIMCallBack callBack) {
        // The empty string literal is typed String, so this resolves to the overload with the
        // extend parameter, not the List<String> mentions overload. Mentions are attached only
        // when that overload is called directly.
        sendTextMessage(toId, content, chatType, "", callBack);
    }

    /**
     * 发送文本消息
     *
     * @param toId
     *            消息发送给谁
     * @param content
     *            文本消息内容
     * @param atUsers
     *            @用户jid列表
     * @param callBack
     *            发送结果回调
     *
     */
    public void sendTextMessage(final String toId, final String content, final String chatType, List<String> atUsers,YYIMCallBack callBack) {
        YYIMLogger.v(TAG, "sendTextMessage");

        // Null or empty content returns silently, without invoking the callback.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // 2: 文本消息
        YYMessageContent messageContent = new YYMessageContent(content, 2);
        // Mentions are attached only when the list has entries, so a null or empty list sends a
        // plain text message.
        if(atUsers != null && atUsers.size() > 0){
            messageContent.setAtUser(atUsers);
        }
        sendMessage(toId, chatType, messageContent,callBack);
    }

    /**
     * 发送文本消息
     *
     * @param toId
     *            消息发送给谁
     * @param content
     *            文本消息内容
     * @param extend
     *            自定义字段
     * @param callBack
     *            发送结果回调
     **/
    public void sendTextMessage(String toId, String content, String chatType,String extend, YYIMCallBack callBack) {
        sendTextMessage(toId, content, chatType, extend, "", callBack);
    }
    /**
     * 自定义文本消息
     *
     * @param toId
     * @param body
     * @param chatType
     * @param extendContent
     * @param notifyMsg
     * @param callBack
     **/
    public void sendTextMessage(String toId, String body, String chatType,  String extendContent,String notifyMsg, YYIMCallBack callBack) {
        YYIMLogger.v(TAG, "sendTextMessage");

        // An empty body returns without calling back and without sending notifyMsg.
        if (TextUtils.isEmpty(body)) {
            return;
        }

        YYMessageContent messageContent = new YYMessageContent(body, 2);
        // Extend is set only when non-empty, so the empty string passed by the shorter overloads
        // leaves it unset.
        if (!TextUtils.isEmpty(extendContent)) {
            messageContent.setExtend(extendContent);
        }
        sendMessage(toId, chatType, messageContent,callBack);

        // The notify text is sent right after the main message is queued, not after it succeeds.
        // It goes through the three-argument overload, so it has no callback and no notify text of
        // its own, which keeps the chain from repeating.
        if(!TextUtils.isEmpty(notifyMsg)){
            sendTextMessage(toId,notifyMsg,chatType);
        }
    }



    /**
     * 发送业务消息
     *
     * @param id
     *            消息发送给谁
     * @param chatType
     *            消息发送类型
     * @param messageToSend
     *            业务消息
     * @param callBack
     *            发送结果回调
     */
    public void sendBussinessMessage(final String id, final String chatType, final YYAppBusinessEntity messageToSend,YYIMCallBack callBack) {
        // Delegates with an empty notify text, so nothing extra follows a successful send.
        sendBussinessMessage(id, chatType, messageToSend, "",callBack);

    }
    /**
     * 发送业务消息
     *
     * @param id
     * @param chatType
     * @param messageToSend
     * @param notifyMsg
     */
    public void sendBussinessMessage(final String id, final String chatType, final YYAppBusinessEntity messageToSend, final String notifyMsg,final YYIMCallBack yyimCallBack){
        // A null entity and a blank extend type are both rejected before anything is sent. Each is
        // reported as error -1 when a callback is present.
        if (messageToSend == null || TextUtils.isEmpty(messageToSend.getExtend_type())) {
            if (yyimCallBack != null) {
                yyimCallBack.onError(-1, "业务消息/类型不能为空");
            }
            return;
        }
        // The entity's content becomes the body of a type 2 content, the same type text messages
        // use, and its title becomes the message field.
        YYMessageContent messageContent = new YYMessageContent(messageToSend.getContent(), 2);
        messageContent.setMessage(messageToSend.getTitle());
        // Stamps the caller's entity with the logged-in user id before attaching it, so the object
        // passed in is modified.
        messageToSend.setUserid(YYIMSessionManager.getInstance().getUserId());
        messageContent.setYyAppBusinessEntity(messageToSend);
        // Wraps the caller's callback so the notify text is sent only after the business message
        // succeeds. Errors pass through and progress updates are dropped.
        sendMessage(id, chatType, messageContent,new YYIMCallBack() {
            @Override
            public void onSuccess(Object data) {
                if(yyimCallBack != null){
                    yyimCallBack.onSuccess(data);
                }
                if(!TextUtils.isEmpty(notifyMsg)){
                    sendTextMessage(id,notifyMsg,chatType);
                }
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                if(yyimCallBack != null){
                    yyimCallBack.onError(errorCode,errorMsg);
                }
            }
            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }


    /**
     * 图片消息发送
     *
     * @param toId
     *            消息发送给谁
     * @param fileURI
     *            图片的uri
     * @param chatType
     *            消息发送类型
     **/
    public void sendImageMessage(String toId, String[] fileURI, String chatType) {
        // Chains to the compressed path (isOriginal false) with no callback.
        sendImageMessage(toId,fileURI,chatType,null);
    }

    /**
     * 图片消息发送 可以指定原图或压缩图
     * @param toId
     *            消息发送给谁
     * @param fileURI
     *            图片的uri
     * @param chatType
     *            消息发送类型
     * @param isOriginal
     *            发送图片类型 ： true 原图，false 为压缩图
     */
    public void sendImageMessage(String toId, String[] fileURI, String chatType, boolean isOriginal) {
        sendImageMessage(toId,fileURI,chatType,isOriginal,null);
    }

    /**
     * 图片消息发送
     *
     * @param toId
     *            消息发送给谁
     * @param fileURI
     *            图片的uri
     * @param ymCallBack
     *            发送结果回调
     * @param chatType
     *            消息发送类型
     **/
    public void sendImageMessage(String toId, String[] fileURI, String chatType, YYIMCallBack ymCallBack) {
        // Defaults to compressed images, keeping the given callback.
        sendImageMessage(toId,fileURI,chatType,false,ymCallBack);
    }

    /**
     * 图片消息发送 可以指定原图或压缩图
     * @param toId
     *            消息发送给谁
     * @param fileURI
     *            图片的uri
     * @param chatType
     *            消息发送类型
     * @param isOriginal
     *            发送图片类型 ： true 原图，false 为压缩图
     * @param ymCallBack
     *            发送结果回调
     */
    public void sendImageMessage(String toId, String[] fileURI, String chatType, boolean isOriginal,YYIMCallBack ymCallBack) {
        // Adds an empty tip, so no text message follows the images.
        sendImageMessage(toId,fileURI,chatType,"",isOriginal,ymCallBack);
    }

    /**
     * 发送图片消息，发送成功后再发送文本提示消息
     * @param id
     *            消息发送给谁
     * @param imagePaths
     *            图片的本地路径
     * @param chatType
     *            消息发送类型
     * @param tip
     *            文本提示消息
     * @param isOriginal
     *            发送图片类型 ： true 原图，false 为压缩图
     * @param ymCallBack
     *            发送结果回调
     */
    public void sendImageMessage(final String id, final String[] imagePaths, final String chatType,final String tip,final boolean isOriginal, final YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendImageMessage");
        // A null or empty array returns without calling back. Individual blank paths are skipped
        // further on.
        if (imagePaths == null || imagePaths.length <= 0)
            return;

        // All file work runs on the shared pool, so this method returns before any image is
        // copied, compressed or sent.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // One slot per input path. Slots for blank paths stay null and are skipped in the
                // send loop, so sends follow the input order.
                YYMessageContent[] contents = new YYMessageContent[imagePaths.length];
                for(int i = 0;i<imagePaths.length;i++){
                    String localImagePath = imagePaths[i];
                    if(!TextUtils.isEmpty(localImagePath)){
                        // The extension is the text after the last dot. A path with no dot yields
                        // the whole path, because lastIndexOf returns -1 and substring then starts
                        // at 0.
                        String type = localImagePath.substring(localImagePath.lastIndexOf(".")+1);

                        // 8: 图片消息
                        YYMessageContent messageContent = new YYMessageContent(8);
                        // Adds the index to the dateline, so the items of one batch get distinct,
                        // ascending values in input order.
                        messageContent.setDateline(messageContent.getDateline()+i);

                        // GIFs are always marked original; otherwise the flag follows isOriginal.
                        // The stretched-image branch below may also set it to 1.
                        messageContent.setOriginal(JUMPHelper.isGif(type) ? 1 : isOriginal ? 1 : 0);

                        YZImageSize imageSize = LoadBitmapUtil.getImageSize(localImagePath);
                        // Only non-GIF images sent as compressed are resized. GIFs and originals
                        // take the else branch and are copied byte for byte into the cache under a
                        // random UUID name with their extension.
                        if(!JUMPHelper.isGif(type) && !isOriginal){
                            File newFile = new File(YMStorageUtil.getCachePath(8, id), UUID.randomUUID().toString() + "." +type);
                            // Sizes fall into three cases. Both sides under 1280 are copied
                            // unchanged. Both over 1280 are scaled to fit 1280 by 1280 and written
                            // as JPEG at quality 75. Anything else, such as 2000 by 900 or an
                            // exact 1280 side, goes to the aspect-ratio check.
                            if(imageSize.getWidth()<MIN_IMAGE_SIZE && imageSize.getHeight()<MIN_IMAGE_SIZE){
                                FileUtils.copyFile(localImagePath,newFile.getPath());
                            }else if(imageSize.getWidth()>MIN_IMAGE_SIZE && imageSize.getHeight()>MIN_IMAGE_SIZE){
                                Bitmap bitmap = FileUtils.getCompressBitmap(localImagePath,MIN_IMAGE_SIZE,MIN_IMAGE_SIZE);
                                // When no bitmap comes back, the source file is copied instead, so
                                // the message still has a file to send.
                                if(bitmap != null){
                                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                                    FileUtils.convertToFile(outputStream,newFile);
                                }else {
                                    FileUtils.copyFile(localImagePath,newFile.getPath());
                                }
                            }else{
                                // A ratio above 3 in either direction counts as stretched. For
                                // example, 4000 by 1000 gives 4, so it is copied as is and marked
                                // original. 2000 by 900 gives about 2.2, so it is compressed like
                                // a large image.
                                boolean isStretching = (double)((float)imageSize.getHeight()/(float)imageSize.getWidth()) > 3 || (double)((float)imageSize.getWidth()/(float)imageSize.getHeight()) > 3 ;
                                if(isStretching){
                                    FileUtils.copyFile(localImagePath,newFile.getPath());
                                    messageContent.setOriginal(1);
                                }else{
                                    Bitmap bitmap = FileUtils.getCompressBitmap(localImagePath,MIN_IMAGE_SIZE,MIN_IMAGE_SIZE);
                                    if(bitmap != null){
                                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                                        FileUtils.convertToFile(outputStream,newFile);
                                    }else {
                                        FileUtils.copyFile(localImagePath,newFile.getPath());
                                    }
                                }

                            }
                            // The message points at the cache copy, not at the caller's file.
                            messageContent.setLocalFilePath(newFile.getPath());
                        }else{
                            File newFile = new File(YMStorageUtil.getCachePath(8, id), UUID.randomUUID().toString() + "." +type);
                            FileUtils.copyFile(localImagePath,newFile.getPath());
                            messageContent.setLocalFilePath(newFile.getPath());

                        }
                        // The thumbnail is a full copy of the prepared file, under a second random
                        // name that FileUtils.appendFileName builds with the _thrumb argument. It
                        // exists before sending starts.
                        File thrumb = new File(YMStorageUtil.getCachePath(8, id), FileUtils.appendFileName(UUID.randomUUID().toString() + "."+type,"_thrumb"));
                        FileUtils.copyFile(messageContent.getLocalFilePath(),thrumb.getPath());

                        messageContent.setLocalThumbPath(thrumb.getPath());

                        contents[i] = messageContent;
                    }
                }
                // Each prepared item is sent separately with its own wrapper callback. ymCallBack
                // therefore fires once per image, and a non-empty tip is sent after every image
                // that succeeds, not once per batch.
                for (YYMessageContent sendContent:contents){
                    if(sendContent != null){
                        sendMessage(id, chatType, sendContent,new YYIMCallBack() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        if(ymCallBack != null){
                                            ymCallBack.onSuccess(data);
                                        }
                                        if(!TextUtils.isEmpty(tip)){
                                            sendTextMessage(id,tip,chatType);
                                        }
                                    }
                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        if(ymCallBack != null){
                                            ymCallBack.onError(errorCode,errorMsg);
                                        }
                                    }
                                    @Override
                                    public void onProgress(int progress, String status) {
                                    }
                                });
                    }
                }

            }
        });

    }


    /**
     * 音频消息发送
     *
     * @param toId
     *            消息发送给谁
     * @param audioFilePath
     *            音频文件路径
     * @param chatType
     *            消息发送类型
     **/
    public void sendAudioMessage(String toId, String audioFilePath, String chatType) {
        sendAudioMessage(toId,audioFilePath,chatType,null);
    }

    /**
     * 音频消息发送
     *
     * @param toId
     *            消息发送给谁
     * @param audioFilePath
     *            音频文件路径
     * @param ymCallBack
     *            发送结果回调
     * @param chatType
     *            消息发送类型
     **/
    public void sendAudioMessage(String toId, String audioFilePath, String chatType, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendAudioMessage");
        // A blank path returns without calling back.
        if (TextUtils.isEmpty(audioFilePath))
            return;

        // 64: 语音消息
        YYMessageContent messageContent = new YYMessageContent(64);
        messageContent.setLocalFilePath(audioFilePath);
        // The player is used only to read the length. It is released in finally on every path,
        // including the early return for short clips and the exception path.
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(audioFilePath);
            player.prepare();
            // Duration is in whole seconds. getDuration is in milliseconds and the division is
            // integer division, so 2500 ms gives 2 and anything under 1000 ms gives 0.
            long duration = (long)Math.ceil(player.getDuration()/1000);
            // Zero-second recordings are rejected with error 1002 and are not sent.
            if(duration<=0){
                //录音时间太短
                if (ymCallBack != null) {
                    ymCallBack.onError(1002,"too short!");
                }
                return;
            }
            messageContent.setDuration(duration);
        } catch (Exception e) {
            // If the file cannot be prepared, the error is only logged and the method returns
            // without sending or calling back.
            YYIMLogger.d(TAG,e);
            return;
        } finally {
            if (player != null) {
                player.release();
            }
        }
        sendMessage(toId, chatType, messageContent,ymCallBack);
    }



    /**
     * 地理位置信息发送
     *
     * @param toId
     *            消息发送给谁
     * @param state
     *            地理位置截图本地路径
     * @param address
     *            地图地址描述
     * @param subAddress
     *            道路名称
     * @param latitude
     *            纬度
     * @param longitude
     *            经度
     * @param zoom
     *            缩放
     * @param chatType
     *            消息发送类型
     **/
    public void sendLocationMessage(String toId, String state, String address,String subAddress, Double latitude, Double longitude, int zoom,
                                    String chatType) {
        sendLocationMessage(toId,state,address,subAddress,latitude,longitude,zoom,chatType,null);
    }

    /**
     * 地理位置信息发送
     * @param toId
     *            消息发送给谁
     * @param state
     *            地理位置截图本地路径
     * @param address
     *            地图地址描述
     * @param subAddress
     *            道路名称
     * @param latitude
     *            纬度
     * @param longitude
     *            经度
     * @param zoom
     *            缩放
     * @param chatType
     *            消息发送类型
     * @param ymCallBack
     *            发送结果回调
     */
    public void sendLocationMessage(String toId, String state, String address,String subAddress, Double latitude, Double longitude,
                                    int zoom, final String chatType,YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendLocationMessage");

        // 128: 位置消息
        YYMessageContent messageContent = new YYMessageContent(128);
        // No arguments are checked. The screenshot path becomes the local file, and the address is
        // stored twice, as the address and as the message text.
        messageContent.setLocalFilePath(state);
        messageContent.setAddress(address);
        messageContent.setLatitude(latitude);
        messageContent.setLongitude(longitude);
        messageContent.setZoom(zoom);
        messageContent.setSubAddress(subAddress);
        messageContent.setMessage(address);
        sendMessage(toId, chatType, messageContent,ymCallBack);
    }

    /**
     * 文件消息发送
     *
     * @param toId
     *            消息发送给谁
     * @param fileURI
     *            文件的URI
     * @param chatType
     *            消息发送类型
     **/
    public void sendFileMessage(String toId, String fileURI, String chatType) {
        sendFileMessage(toId,fileURI,chatType,null);
    }

    /**
     * 文件消息发送
     *
     * @param toId
     *            消息发送给谁
     * @param fileURI
     *            文件的URI
     * @param ymCallBack
     *            发送结果回调
     * @param chatType
     *            消息发送类型
     **/
    public void sendFileMessage(String toId, String fileURI, String chatType, YYIMCallBack ymCallBack) {
        // Delegates with an empty tip, so no text follows the file.
        sendFileMessage(toId,fileURI,chatType,"",ymCallBack);
    }

    /**
     * 发送文件消息，发送成功后再发送文本提示消息
     * @param id
     *            消息发送给谁
     * @param fileURI
     *            文件的uri
     * @param chatType
     *            消息发送类型
     * @param tip
     *            文本提示消息
     * @param ymCallBack
     *            发送结果回调
     */
    public void sendFileMessage(final String id, final String fileURI, final String chatType,final String tip,final YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendFileMessage");
        // A blank path returns without calling back.
        if (TextUtils.isEmpty(fileURI))
            return;

        // 4: 文件消息
        YYMessageContent messageContent = new YYMessageContent(4);
        messageContent.setLocalFilePath(fileURI);
        // The tip text follows only a successful send; progress updates are not forwarded.
        sendMessage(id, chatType, messageContent,new YYIMCallBack() {
            @Override
            public void onSuccess(Object data) {
                if(ymCallBack != null){
                    ymCallBack.onSuccess(data);
                }
                if(!TextUtils.isEmpty(tip)){
                    sendTextMessage(id,tip,chatType);
                }
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                if(ymCallBack != null){
                    ymCallBack.onError(errorCode,errorMsg);
                }
            }
            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 添加文件消息记录
     *
     * @param toId
     *            消息发送给谁
     * @param chatType
     *            消息发送类型
     * @param fileName
     *            文件名称
     * @param fileExtension
     *            文件类型
     * @param fileSize
     *            文件大小
     * @param fid
     *            文件id
     * @param attachId
     *            附件的id
     **/
    public void sendFileMessage(String toId, String chatType, String fileName, String fileExtension, long fileSize,String fid, String attachId) {
        // This overload carries no local path. It describes the file by name, extension, size, fid
        // and attachment id, sets from to 0, and sends with no callback.
        YYMessageContent messageContent = new YYMessageContent(4);
        messageContent.setFileExtension(fileExtension);
        messageContent.setFileName(fileName);
        messageContent.setFileSize(fileSize);
        messageContent.setFid(fid);
        messageContent.setAttachId(attachId);
        messageContent.setFrom(0);
        sendMessage(toId, chatType, messageContent);
    }


    /**
     * 发送消息
     *
     * @param toId
     *            消息发送给谁
     * @param demoUrl
     *            文件的URL
     * @param chatType
     *            消息发送类型
     *
     */
    public void sendMicVideoMessage(String toId, String demoUrl, String chatType) {
        sendMicVideoMessage(toId,demoUrl,chatType,null);
    }

    /**
     * 发送小视频消息
     *
     * @param toId
     *            消息发送给谁
     * @param demoUrl
     *            文件的URL
     * @param chatType
     *            消息发送类型
     * @param ymCallBack
     *            发送结果回调
     *
     */
    public void sendMicVideoMessage(String toId, String demoUrl, String chatType,YYIMCallBack ymCallBack) {
        // Defaults to videoMessage false and duration 0, so the video flag is 0 and the stored
        // duration is 0 seconds.
        sendMicVideoMessage(toId,demoUrl,chatType,false,0,ymCallBack);
    }

    /**
     * 发送小视频消息
     *
     * @param toId
     *            消息发送给谁
     * @param demoUrl
     *            文件的URL
     * @param chatType
     *            消息发送类型
     * @param videoMessage
     *            是否为视频
     * @param duration
     *            时长（毫秒）
     * @param ymCallBack
     *            发送结果回调
     *
     */
    public void sendMicVideoMessage(String toId, String demoUrl, String chatType ,boolean videoMessage ,long duration, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendFileMessage");
        // A blank path returns without calling back.
        if (TextUtils.isEmpty(demoUrl))
            return;

        // 10: 视频消息
        YYMessageContent messageContent = new YYMessageContent(10);
        messageContent.setLocalFilePath(demoUrl);
        messageContent.setVideo(videoMessage?1:0);
        // Milliseconds become whole seconds by integer division, so 15999 ms is stored as 15.
        messageContent.setDuration(duration/1000);
        sendMessage(toId, chatType, messageContent,ymCallBack);
    }

    // 分享消息
    public void sendShareMessage(String toId,String chatType, String shareTitle, String shareDesc, String shareImgUrl, String shareUrl,String extend) {
        sendShareMessage(toId, chatType, shareTitle, shareDesc, shareImgUrl, shareUrl, extend, null);
    }

    // 分享消息
    public void sendShareMessage(String toId,String chatType, String shareTitle, String shareDesc, String shareImgUrl, String shareUrl,String extend, YYIMCallBack ymCallBack) {
        // An empty share URL is the only rejected input, reported as error -1. Title, description,
        // image URL and extend may all be empty.
        if (TextUtils.isEmpty(shareUrl))
        {
            if (ymCallBack!=null)
            {
                ymCallBack.onError(-1,"分享的链接不能为空");
            }
            return;
        }

        // 256: 分享消息
        YYMessageContent messageContent = new YYMessageContent(256);
        messageContent.setShareDesc(shareDesc);
        messageContent.setExtend(extend);
        messageContent.setShareImageUrl(shareImgUrl);
        messageContent.setShareTitle(shareTitle);
        messageContent.setShareUrl(shareUrl);

        sendMessage(toId, chatType, messageContent,ymCallBack);
    }

    /**
     * 发送自定义消息
     *
     * @param toId
     *            消息发送给谁
     * @param chatType
     *            消息发送类型
     * @param dataMap
     *            map数据
     * @param type
     *            消息类型
     *
     */
    public void sendCustomMessage(String toId, String chatType, Map<?, ?> dataMap, int type) {
        // An empty map returns silently without sending.
        if (dataMap.size() <= 0)
            return;
        // 512: 自定义消息
        YYMessageContent customMessageContent = new YYMessageContent(512);
        customMessageContent.setCustomMap(dataMap);
        customMessageContent.setCustomType(type);
        sendMessage(toId, chatType, customMessageContent);
    }

    /**
     * 发送自定义消息
     *
     * @param toId
     *            消息发送给谁
     * @param chatType
     *            消息发送类型
     * @param data
     *            map数据
     * @param type
     *            消息类型
     * @param ymCallBack
     *            发送结果回调
     *
     */
    public void sendCustomMessage(String toId, String chatType, Map<?, ?> data, int type, YYIMCallBack ymCallBack) {
        // An empty map returns silently, and the callback is not invoked.
        if (data.size() <= 0)
            return;
        YYMessageContent customMessageContent = new YYMessageContent(512);
        customMessageContent.setCustomMap(data);
        customMessageContent.setCustomType(type);
        sendMessage(toId, chatType, customMessageContent,ymCallBack);
    }

    /**
     * 发送消息
     *
     * @param toId
     *            消息发送给谁
     * @param chatType
     *            消息发送类型
     * @param content
     *            消息内容
     *
     */
    public void sendMessage(String toId, String chatType, YYMessageContent content) {
        sendMessage(toId, chatType, content,null);
    }

    /**
     * 发送消息
     *
     * @param toId
     *            消息发送给谁
     * @param chatType
     *            消息发送类型
     * @param content
     *            消息内容
     * @param ymCallBack
     *            发送结果回调
     *
     */
    public void sendMessage(String toId, String chatType, YYMessageContent content,YYIMCallBack ymCallBack) {

        // Every send overload in this class ends here. Forwarding does not: it builds and sends
        // its packet itself in forward.
        MessageSendManager.getInstance().send(toId, content, chatType, ymCallBack);

    }

    /**
     * 重发
     *
     * @param id
     *            消息ID
     **/
    public void resendMessage(Integer id) {
        YYIMLogger.v(TAG, "resendMessage");
        // A null id, or an id with no stored row, returns silently. Otherwise the stored message
        // is handed to MessageSendManager.resend.
        if (id == null){
            return;
        }
        YYMessage message = YZIMDBManager.message().queryMessageById(id);
        if (message == null){
            return;
        }
        MessageSendManager.getInstance().resend(message);
    }

    /**
     * 发送已读回执
     *
     * @param message
     */
    public void sendReceiptReaded(YYMessage message) {
        // 收到的消息（direction 0）且状态为 0 时才发送
        if (message.getDirection() == 0 && message.getStatus() == 0) {
            // Passes the stored message's pid, sender id, chat type and session version, so the
            // receipt is addressed back to the sender.
            getInstance().sendReceiptReaded(message.getPid(), message.getFromId(), message.getChat_type(), message.getSessionVersion());
        }
    }

    /**
     * 发送已读回执
     *
     * @param pid
     *            消息包的标记ID
     * @param toJid
     *            消息来源的jid
     * @param type
     *            会话类型
     * @param lastUpdateTime
     *            会话版本
     */
    public void sendReceiptReaded(final String pid, final String toJid, final String type, final long lastUpdateTime) {
        // Runs on the shared pool, so the caller never waits on the network.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String targetId = "";
                // The chat type decides how the sender id becomes a target id. Group chat and
                // public account types each have their own helper, and every other type is treated
                // as a user id. type must not be null.
                if (type.equals("groupchat")) {
                    targetId = JUMPHelper.processChatGroupId(toJid);
                } else if (type.equals("pubaccountchat")) {
                    targetId = JUMPHelper.processPubAccountId(toJid);
                } else {
                    targetId = JUMPHelper.processUserId(toJid);
                }

                // Builds a read-state receipt for pid, with lastUpdateTime as its version and null
                // for the second field.
                MessageReceiptsPacket receiptsPacket = new MessageReceiptsPacket(
                        pid, null, targetId,
                        MessageReceiptsPacket.STATE_READED, lastUpdateTime);
                try {
                    // With no connection object the receipt is dropped. Send errors are only
                    // logged, and nothing retries the receipt.
                    if (JUMPManager.getInstance().getConnection() != null)
                        JUMPManager.getInstance().getConnection().sendPacket(receiptsPacket);
                } catch (Exception e) {
                    YYIMLogger.d(TAG,e);
                }
            }
        });
    }

    /**
     * Cancels the handlers only while a connection object exists. As with registration, an
     * exception from one handler stops the rest and is only logged.
     */
    private void removePacketListeners() {
        try {
            if(JUMPManager.getInstance().getConnection() != null){
                PacketHandler handler ;
                for(Iterator<PacketHandler> iterator = managers.iterator(); iterator.hasNext();) {
                    handler = iterator.next();
                    handler.cancelMonitor();
                }
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * Listeners are removed before the service is stopped.
     */
    void logout() {
        removePacketListeners();
        doStopService();
    }

    /**
     * 转发合并消息
     *
     * @param id
     * @param type
     * @param message
     * @param title
     * @param content
     * @param messages
     */
    public void forwardCombineMessages(final String id, final String type, final String message, final String title,
                                       final String content, final List<YYMessage> messages) {
        // A single pid is generated here. It is used both for the forwarded container and for
        // every entry inside it, which ties the entries to their container.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String pid = IDMaker.makeId();
                forward(pid, id, type, message, getCombineContent(pid, title, content, messages));
            }
        });
    }

    /**
     * Builds the type 15 container from the given messages. It modifies them in place: from is set
     * to 0, fid is cleared, and each message's text is regenerated from its content before being
     * wrapped.
     */
    private YYMessageContent getCombineContent(String pid, String title, String text, List<YYMessage> messages) {
        // 15: 合并消息
        YYMessageContent content = new YYMessageContent(15);
        content.setMessage(text);
        content.setTitle(title);

        List<YYCombineMessage> combines = new ArrayList<YYCombineMessage>();
        boolean first = true;
        boolean chatSafeMode = false;
        for (YYMessage message : messages) {
            // Safe mode is looked up once, from the chat group of the first message only. If that
            // group is not stored, or the list is empty, the container is sent with safe mode 0.
            if (first) {
                YYChatGroup group = YZIMDBManager.chatGroup().queryChatGroupById(message.getChatGroupId());
                if (group != null) {
                    chatSafeMode = group.isSafeMode();
                }
                first = false;
            }
            message.getChatContent().setFrom(0);
            message.getChatContent().setFid("");
            message.setMessage(YYMessageContent.parseContent(message.getChatContent()));
            combines.add(new YYCombineMessage(pid, message));
        }

        content.setSafeMode(chatSafeMode?1:0);
        content.setMessages(combines);
        return content;
    }

    /**
     * 转发消息
     *
     * @param id
     * @param type
     * @param tip
     * @param messages
     */
    public void forwardMessages(final String id, final String type, final String tip, final List<YYMessage> messages) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Messages are forwarded one at a time in list order, each as its own message with
                // a fresh pid.
                for (int i = 0; i < messages.size(); i++) {
                    YYMessage message = messages.get(i);
                    message.getChatContent().setFrom(0);
                    message.getChatContent().setFid("");

                    String pid = IDMaker.makeId();
                    List<YYCombineMessage> source = new ArrayList<YYCombineMessage>();
                    // For combined messages (type 15), the nested entries are re-keyed to the new
                    // pid, cleared like the outer content, and re-serialized. Any other type gets
                    // an empty nested list.
                    if (message.getType() == 15) {
                        for (YYCombineMessage combine : message.getChatContent().getMessages()) {
                            combine.setPid(pid);
                            combine.getMessageContent().setFrom(0);
                            combine.getMessageContent().setFid("");
                            combine.setContent(YYMessageContent.parseContent(combine.getMessageContent()));
                            source.add(combine);
                        }
                    }
                    // The local paths are filled from the stored resource paths, so forward has
                    // files to pass to copyChatFile.
                    message.getChatContent().setLocalFilePath(message.getRes_local());
                    message.getChatContent().setLocalThumbPath(message.getRes_thumb_local());
                    message.getChatContent().setMessages(source);
                    // The tip text is attached only to the last message, so it is sent once after
                    // the whole list.
                    forward(pid, id, type, i >= messages.size() - 1 ? tip : "", message.getChatContent());
                }
            }
        });
    }

    /**
     * 转发消息
     *
     * @param pid
     * @param id
     * @param type
     * @param message
     */
    public void forwardMessage(final String pid, final String id, final String type, final String message) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This lookup uses the method's pid argument. The local pid declared below is a
                // new id that shadows it from then on.
                YYMessage yyMessage = YZIMDBManager.message().queryMessageByPid(pid);
                yyMessage.getChatContent().setFrom(0);
                yyMessage.getChatContent().setFid("");

                String pid = IDMaker.makeId();
                List<YYCombineMessage> source = new ArrayList<YYCombineMessage>();
                // Nested entries of a combined message get the new pid and cleared fields. Unlike
                // forwardMessages, their text is not regenerated here.
                if (yyMessage.getType() == 15) {
                    for (YYCombineMessage combine : yyMessage.getChatContent().getMessages()) {
                        combine.setPid(pid);
                        combine.getMessageContent().setFrom(0);
                        combine.getMessageContent().setFid("");
                        source.add(combine);
                    }
                }
                yyMessage.getChatContent().setLocalFilePath(yyMessage.getRes_local());
                yyMessage.getChatContent().setLocalThumbPath(yyMessage.getRes_thumb_local());
                yyMessage.getChatContent().setMessages(source);
                forward(pid, id, type, message, yyMessage.getChatContent());
            }
        });
    }

    /**
     * 转发合并消息
     *
     * @param combinePid
     * @param pid
     * @param id
     * @param type
     * @param tip
     */
    public void forwarCombineMessage(final String combinePid, final String pid, final String id, final String type, final String tip) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reads one entry stored inside a combined message, found by the container pid and
                // the entry pid.
                YYCombineMessage yYCombineMessage = YZIMDBManager.specialData().queryCombineMessage(combinePid, pid);
                yYCombineMessage.getMessageContent().setFrom(0);
                yYCombineMessage.getMessageContent().setFid("");
                String newPid = IDMaker.makeId();

                List<YYCombineMessage> source = new ArrayList<YYCombineMessage>();
                if (yYCombineMessage.getContentType() == 15) {
                    for (YYCombineMessage combine : yYCombineMessage.getMessageContent().getMessages()) {
                        combine.setPid(newPid);
                        combine.getMessageContent().setFrom(0);
                        combine.getMessageContent().setFid("");
                        source.add(combine);
                    }
                }
                yYCombineMessage.getMessageContent().setLocalFilePath(yYCombineMessage.getResPath());
                // Videos (type 10) keep their separate thumbnail path. Every other type uses the
                // resource file itself as its thumbnail.
                if (yYCombineMessage.getContentType() == 10) {
                    yYCombineMessage.getMessageContent().setLocalThumbPath(yYCombineMessage.getThumPath());
                } else {
                    yYCombineMessage.getMessageContent().setLocalThumbPath(yYCombineMessage.getResPath());
                }
                yYCombineMessage.getMessageContent().setMessages(source);
                // Forwarded under a fresh pid, with tip sent afterwards as text when it is not
                // empty.
                forward(newPid, id, type, tip, yYCombineMessage.getMessageContent());
            }
        });
    }

    /**
     * 转发消息
     *
     * @param pid
     * @param id
     * @param type
     */
    public void forwardMessage(String pid, String id, String type) {
        // Forwards with no follow-up text.
        forwardMessage(pid, id, type, "");
    }

    /**
     * 转发文件
     *
     * @param id
     * @param type
     * @param attachId
     * @param filePath
     * @param fileSize
     * @param tip
     */
    public void forwardFile(final String id, final String type, final String attachId, final String filePath, final long fileSize, final String tip) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Builds a type 4 file content from the attachment id, without a local file. The
                // extension comes from the path, and the whole path given is stored as the file
                // name.
                YYMessageContent content = new YYMessageContent(4);
                content.setFileExtension(FileUtils.getExt(filePath));
                content.setFileName(filePath);
                content.setFileSize(fileSize);
                content.setAttachId(attachId);
                // An empty pid makes forward generate a new one.
                forward("", id, type, tip, content);
            }
        });
    }

    /**
     * 转发文件
     *
     * @param id
     * @param type
     * @param attachId
     * @param filePath
     * @param fileSize
     */
    public void forwardFile(String id, String type, String attachId, String filePath, long fileSize) {
        forwardFile(id, type, attachId, filePath, fileSize, "");
    }

    /**
     * 转发文件
     *
     * @param id
     * @param type
     * @param attachId
     * @param file
     */
    public void forwardFile(String id, String type, String attachId, File file) {
        // Passes only the file's name, not its full path, and its length in bytes as the size.
        forwardFile(id, type, attachId, file.getName(), file.length(), "");
    }

    /**
     * 转发消息
     *
     * @param pid
     * @param id
     * @param type
     * @param message
     * @param yyMessageContent
     */
    public void forward(final String pid, final String id, final String type, final String message, final YYMessageContent yyMessageContent) {
        // Everything below runs on the shared pool, including the wait for the server's reply, so
        // callers are not blocked. Callers that already run on the pool queue a second task here.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                YYMessage yyMessage = new YYMessage();
                yyMessage.setToId(id);
                yyMessage.setFromId(YYIMSessionManager.getInstance().getUserId());
                // Mentions are cleared, so a forwarded message never carries the original mention
                // list.
                yyMessageContent.setAtUser(null);
                yyMessage.setMessage(YYMessageContent.parseContent(yyMessageContent));
                // Starts as an outgoing message (direction 1) with status 2 and res_status 1. The
                // catch block below changes status to 1 if sending fails.
                yyMessage.setStatus(2);
                yyMessage.setRes_status(1);
                // This value is overwritten further down, by the given pid or by another new id
                // when pid is empty.
                yyMessage.setPid(IDMaker.makeId());
                yyMessage.setChat_type(type);
                // In group chats the opposite id is the sender's own id; otherwise it is the
                // target id.
                if(yyMessage.isGroupChat()){
                    yyMessage.setOppoId(YYIMSessionManager.getInstance().getUserId());
                }else{
                    yyMessage.setOppoId(id);
                }
                yyMessage.setDirection(1);
                yyMessage.setType(yyMessageContent.getType());
                // Resource paths come from JUMPHelper.copyChatFile for this target and type. When
                // the content has no thumbnail path, the main file path is used for the thumbnail
                // as well.
                yyMessage.setRes_local(JUMPHelper.copyChatFile(id, yyMessageContent.getType(), yyMessageContent.getLocalFilePath()));
                yyMessage.setRes_thumb_local(JUMPHelper.copyChatFile(id, yyMessageContent.getType(),
                        TextUtils.isEmpty(yyMessageContent.getLocalThumbPath()) ? yyMessageContent.getLocalFilePath() : yyMessageContent.getLocalThumbPath()));

                // The date is local time shifted by the stored server offset, so it lines up with
                // server timestamps.
                yyMessage.setDate(System.currentTimeMillis() + YZIMSettings.getInstance().getServerDiffLoacalTime());
                yyMessage.setRes("android-v2.8");
                yyMessage.setPid(TextUtils.isEmpty(pid)?IDMaker.makeId():pid);

                //版本由服务端生成，客户端插入数据为0
                yyMessage.setSessionVersion(0L);

                // The row is stored before sending, so a failed send still leaves a message
                // record. When uri is null, the failure update and the download below are both
                // skipped.
                Uri uri = YZIMDBManager.message().addMessageToDB(yyMessage);

                // File messages also get a row in the file table.
                if(yyMessage.getChatContent().getType()==4){
                    YZIMDBManager.file().insertFile(new YYFile(yyMessage));
                }
                try {
                    // Sends the packet through a collector and takes the next result as the
                    // receipt. Any exception, including one caused by a missing connection, lands
                    // in the catch block.
                    MessageReceiptsPacket createPacketCollectorAndSend = (MessageReceiptsPacket) JUMPManager.getInstance()
                            .getConnection().createPacketCollectorAndSend(JUMPHelper.combineToMessagePacket(yyMessage))
                            .nextResultOrThrow();

                    // 发送成功，更新会话版本
                    ContentValues contentValues = new ContentValues();
                    // Writes the server-assigned session version to every row with this pid and to
                    // the in-memory message. The recent chat list is updated only on this success
                    // path.
                    contentValues.put("SESSION_VERSION", createPacketCollectorAndSend.getSessionVersion());
                    YZIMDBManager.message().updateMessage(MessageDBTable.CONTENT_URI, contentValues,
                            "pid=?",
                            new String[] { yyMessage.getPid() }, true);
                    yyMessage.setSessionVersion(createPacketCollectorAndSend.getSessionVersion());

                    YZIMDBManager.recent().insertOrUpdateRecentChat(yyMessage);

                } catch (Exception e) {

                    // 发送失败，标记消息状态
                    if (uri != null) {
                        ContentValues values = new ContentValues();
                        values.put("status", 1);
                        YZIMDBManager.message().updateMessage(uri, values);
                    }
                }
                // The follow-up text is sent whether or not the forward succeeded.
                if(!TextUtils.isEmpty(message)){
                    sendTextMessage(id,message,type);
                }

                int resType = yyMessage.getType();

                // For image, video and audio types whose thumbnail file is missing, a download is
                // scheduled. Type 8 downloads the thumbnail, 10 the video thumbnail, and 64 falls
                // to the compressed download.
                if ((resType == 8 ||
                        resType == 10 ||
                        resType == 64
                ) && uri != null && !YMStorageUtil.isFileExist(yyMessage.getRes_thumb_local())) {
                    int markUriType = yyMessage.getType() == 8 ? MessageResDownloadTask.DownloadMark.DOWNLOAD_THRUMB.ordinal()
                            : yyMessage.getType() == 10 ? MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal() : MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal();
                    MessageResDownloadTask.getInstance().downLoad(yyMessage, markUriType, uri, null);
                }
            }
        });
    }


    /**
     * 登录后处理：更新发送失败的消息并加载最近聊天会话
     */
    void afterLogin() {
        // Stale sending messages are marked failed first; then the server time offset request and
        // the recent chat load run.
        updateFaildMessages();
        ChatOffer.getInstance().getServerDiffLoacalTime();
        MessageOffer.getInstance().loadRecentChat();
    }

    private void updateFaildMessages() {
        String userId = YYIMSessionManager.getInstance().getUserId();

        // 将发送中（status 0）的外发消息（direction 1）标记为失败（status 1）
        ContentValues values = new ContentValues();
        values.put("status", 1);
        // Only this user's rows are touched, matched by the full form of the user id.
        YZIMDBManager.message().updateMessage(MessageDBTable.CONTENT_URI, values, "self_id=? and " +
                        "direction=? and " +
                        "status=?",
                new String[] { JUMPHelper.getFullId(userId), String.valueOf(1), String.valueOf(0) }, true);
    }

    void doStartService() {
        try {
            // Failures to start or stop the service are logged and swallowed.
            Intent intent = new Intent(YYIMChat.getInstance().getAppContext(), YZIMService.class);
            YYIMChat.getInstance().getAppContext().startService(intent);
        } catch (Exception e) {
            YYIMLogger.d(TAG,e);
        }
    }

    void doStopService() {
        try {
            Intent intent = new Intent(YYIMChat.getInstance().getAppContext(), YZIMService.class);
            YYIMChat.getInstance().getAppContext().stopService(intent);
        } catch (Exception e) {
            YYIMLogger.d(TAG,e);
        }
    }

    /**
     * 修改密码
     *
     * @param newPassword
     *            新密码
     */
    public void modifyPassword(final String newPassword, final YYIMCallBack yyimCallBack) {
        // The request needs the session token, so the HTTP call is made inside the token callback.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String appKey = YZIMSettings.getInstance().getAppKey();
                String jid = YYIMSessionManager.getInstance().getUserId();
                String servlet = YZIMSettings.getInstance().getModifyPasswordServlet();
                // The path is servlet/etpKey/appKey/userId/password. The request is a PUT that
                // carries the token and the new password as parameters.
                String url = servlet + "/" + etpKey + "/" + appKey + "/" + jid + "/password";

                BaseBuilder builder = YZHttpClient.put().url(url);
                builder.addParams("token", token);
                builder.addParams("password", newPassword);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        if(yyimCallBack!=null){
                            // HTTP failures are reported as error 9001 with the exception message,
                            // or a fixed default when that is empty. Success hands back the new
                            // password.
                            yyimCallBack.onError(9001,TextUtils.isEmpty(e.getMessage())?"修改密码失败":e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String body) {
                        if(yyimCallBack!=null){
                            yyimCallBack.onSuccess(newPassword);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // These two overrides skip yyimCallBack when it is null.
                if(yyimCallBack!=null){
                    yyimCallBack.onError(errorCode,errorMsg);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                // Unlike the other token-backed calls here, progress from the token request is
                // passed on.
                if(yyimCallBack!=null){
                    yyimCallBack.onProgress(progress,status);
                }
            }
        });

    }

    public boolean isConnected(){
       // Requires both connected and authenticated; a connected but unauthenticated session counts
       // as not connected.
       return  JUMPManager.getInstance().isConnected() && JUMPManager.getInstance().isAuthenticated();
    }

    /**
     * 设置推送deviceToken
     *
     * @param deviceToken token信息
     */
    public void setDeviceToken(final String deviceToken, final String appid, final YYIMCallBack yyimCallBack){
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                final String appKey = YZIMSettings.getInstance().getAppKey();
                final String etpKey = YZIMSettings.getInstance().getEtpKey();
                String account = YYIMSessionManager.getInstance().getUserId();
                // The URL template from settings is filled with etpKey, appKey and the user id, in
                // that order.
                String url = String.format(YZIMSettings.getInstance().getSetHMSDeviceTokenUrl(), etpKey, appKey, account);

                Map<String,String> params = new HashMap<String, String>();
                params.put("token",data);
                params.put("deviceToken", deviceToken);
                params.put("huaweiPushAppId", appid);

                // UrlHelper.plusExtendUrlParam adds the session token, device token and push app
                // id to the URL, and the request is sent as a POST.
                String deviceTokenUrl = UrlHelper.plusExtendUrlParam(url, params);

                YZHttpClient.post().url(deviceTokenUrl).build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG,"setDeviceToken",e);
                        if(yyimCallBack!=null){
                            // Errors use code -1 with the exception message, or an empty string
                            // when there is none. Success passes null.
                            yyimCallBack.onError(-1,TextUtils.isEmpty(e.getMessage())?"":e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        YYIMLogger.d(TAG,"deviceToken:" + deviceToken +"  appid:" + appid );
                        if(yyimCallBack!=null){
                            yyimCallBack.onSuccess(null);
                        }
                    }
                });

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if(yyimCallBack!=null){
                    yyimCallBack.onError(errorCode,errorMsg);
                }

            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 删除推送deviceToken
     *
     */
    public void delDeviceToken(final YYIMCallBack yyimCallBack){
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {

            @Override
            public void onSuccess(String data) {
                final String appKey = YZIMSettings.getInstance().getAppKey();
                final String etpKey = YZIMSettings.getInstance().getEtpKey();
                // Uses the same URL template as setDeviceToken, with three differences: the
                // account comes from getAccount instead of getUserId, only the session token is
                // added, and the request is a DELETE.
                String account = YYIMSessionManager.getInstance().getAccount();
                String url = String.format(YZIMSettings.getInstance().getSetHMSDeviceTokenUrl(), etpKey, appKey, account);

                Map<String,String> params = new HashMap<String, String>();
                params.put("token",data);

                String deviceTokenUrl = UrlHelper.plusExtendUrlParam(url, params);

                YZHttpClient.delete().url(deviceTokenUrl).build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG,"delDeviceToken",e);
                        if(yyimCallBack!=null){
                            yyimCallBack.onError(-1,TextUtils.isEmpty(e.getMessage())?"":e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String body) {
                        if(yyimCallBack!=null){
                            yyimCallBack.onSuccess(null);
                        }
                    }
                });

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if(yyimCallBack!=null){
                    yyimCallBack.onError(errorCode,errorMsg);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });

    }

    /**
     * 设置是否接收推送消息
     *
     * @param id
     * @param settings
     */
    public void setUserMessageNotify(String id, boolean settings){
        // Keys are reduced to the bare id, so the full and bare forms of one contact share a
        // single setting.
        userMessageNotifySettings.put(JUMPHelper.getBareId(id),settings);
    }

    /**
     * 判断是否接收推送消息
     *
     * @param id
     * @return
     */
    public boolean isUserMessageNotify(String id){
        Boolean isNotify = userMessageNotifySettings.get(JUMPHelper.getBareId(id));
        if(isNotify == null){
            // Contacts that were never set default to receiving notifications.
            return true;
        }
        return isNotify;
    }

    /**
     * 解析url，生成详情
     * @param url
     * @param callBack
     */
    public void parseUrlInfo(final String url,final YYIMCallBack<YYUrlInfo> callBack){
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                final String appKey = YZIMSettings.getInstance().getAppKey();
                final String etpKey = YZIMSettings.getInstance().getEtpKey();
                // The template is filled with etpKey and appKey. The page URL is URL-encoded as
                // the pageUrl parameter, and the token goes in the Authorization header.
                String servletUrl = String.format(YZIMSettings.getInstance().getParseUrlInfoUrl(), etpKey, appKey);
                YZHttpClient.get().url(servletUrl)
                        .addParams("pageUrl", URLEncoder.encode(url))
                        .addHeader("Authorization",token)
                        .build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        if(callBack!=null){
                            callBack.onError(-1,TextUtils.isEmpty(e.getMessage())?"解析URL失败":e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String body) {

                        // The body is parsed into YYUrlInfo. Only a result equal to success
                        // reaches onSuccess; anything else is reported as -1 with the server's
                        // error message.
                        YYUrlInfo urlInfo = JSON.parseObject(body, YYUrlInfo.class);
                        if(callBack!=null &&urlInfo.getResult().equals("success")){
                            callBack.onSuccess(urlInfo);
                        }else if(callBack!=null){
                            callBack.onError(-1,urlInfo.getErrorMsg());
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if(callBack!=null){
                    callBack.onError(errorCode,errorMsg);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });


    }

    /**
     * These static accessors return the offer singletons for groups, users, delivery and messages,
     * so callers can reach them through this class.
     */
    public static ChatGroupOffer chatGroup(){
        return ChatGroupOffer.getInstance();
    }

    public static UserOffer user(){
        return UserOffer.getInstance();
    }

    public static DeliverOffer deliver(){
        return DeliverOffer.getInstance();
    }

    public static MessageOffer message(){
        return MessageOffer.getInstance();
    }
}
