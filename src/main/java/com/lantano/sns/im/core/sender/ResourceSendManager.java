/*
 * Uploads a message's local file on one daemon worker thread, taking jobs from a bounded queue in
 * the order they were added. upload wraps the message and callback in a ResourceUpload job. The
 * worker hands the file to a shared MessageResUploadTask, with a media type chosen from the
 * message type, and reports the result string or a failure through the callback. Lifecycle mirrors
 * MessageSendManager: getInstance creates and starts the single instance, and shunDown stops the
 * loop and clears it.
 */
package com.lantano.sns.im.core.sender;

import com.lantano.sns.im.control.res.MessageResUploadTask;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessageContent;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.log.YYIMLogger;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 资源发送线程管理
 */
public class ResourceSendManager {

    public static final String TAG = ResourceSendManager.class.getSimpleName();
    /**
     * 上传上限
     */
    public static final int MAX_UPLOAD_SIZE = 100;

    private static ResourceSendManager instance;

    /**
     * One upload task is shared by every job this manager runs.
     */
    private MessageResUploadTask resUploadTask;

    private ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(MAX_UPLOAD_SIZE);

    private volatile boolean done = false;

    /**
     * Not volatile, unlike the matching field in MessageSendManager; here it is only assigned in
     * the constructor.
     */
    private Thread executeThread;

    private ResourceSendManager() {
        resUploadTask = new MessageResUploadTask();
        executeThread = new Thread(ResourceSendManager.class.getSimpleName()) {
            @Override
            public void run() {
                executeUpload(this);
            }
        };
        executeThread.setDaemon(true);
    }

    public static ResourceSendManager getInstance() {
        if (instance == null) {
            instance = new ResourceSendManager();
            instance.startUp();
        }
        return instance;
    }

    /**
     * Unlike MessageSendManager.send, this does not restart a stopped worker, so a job queued on
     * this object after shunDown is not taken.
     */
    public void upload(YYMessage yyMessage, YYIMCallBack<String> yyimCallBack) {
        addRunnable(new ResourceUpload(yyMessage, yyimCallBack));
    }

    /**
     * Non-blocking offer; false means the queue already holds 100 jobs and this job is dropped
     * with a log line.
     */
    public boolean addRunnable(Runnable runnable) {
        if (!queue.offer(runnable)) {
            YYIMLogger.d(TAG, "消息到达最大限制数量" + MAX_UPLOAD_SIZE);
            return false;
        }
        return true;
    }

    /**
     * 资源上传线程
     */
    private class ResourceUpload implements Runnable {

        YYMessage yyMessage;

        YYIMCallBack<String> yyimCallBack;

        public ResourceUpload(YYMessage yyMessage, YYIMCallBack yyimCallBack) {
            this.yyMessage = yyMessage;
            this.yyimCallBack = yyimCallBack;
        }

        @Override
        public void run() {
            YYMessageContent yyMessageContent = yyMessage.getChatContent();
            // For types 8, 10 and 64, check requires res_local before a MediaMessageSender gets
            // here. A type 4 message with an attach id skips the upload entirely.
            String localPath = yyMessage.getRes_local();
            File resFile = new File(localPath);
            // The flag argument is true exactly when the content's original value is 0.
            resUploadTask.upload(resFile, "", getMessageMediaType(yyMessage), yyMessageContent.getOriginal() == 0, new ResHttpCallBack.ResUploadCallBack() {
                @Override
                public void onProgress(int current, int totals) {

                }

                @Override
                public void onSuccess(String s) {
                    // The upload's result string is passed on unchanged; MediaMessageSender stores
                    // it as the attach id, while FileMessageSender parses it first.
                    if (yyimCallBack != null) {
                        yyimCallBack.onSuccess(s);
                    }
                }

                @Override
                public void onFailure(Request request, Throwable e) {
                    // The request and throwable are dropped; the caller only gets code 2001.
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(2001, "上传失败");
                    }
                }
            });
        }
    }

    public void shunDown() {
        done = true;
        instance = null;
        executeThread.interrupt();
    }

    public boolean isShunDown() {
        return done;
    }

    /**
     * Unlike MessageSendManager.startUp, this neither resets done nor builds a new thread.
     * Thread.start may run only once per thread object and throws IllegalThreadStateException on a
     * second call.
     */
    public void startUp() {
        executeThread.start();
    }

    private void executeUpload(Thread thread) {
        Runnable runnable;
        // Same loop as MessageSendManager: it stops when done is set or when this thread is no
        // longer executeThread.
        while (!done && executeThread == thread) {
            runnable = nextUpload();
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Returns null when done is set or when take() is interrupted; the loop then re-checks done.
     */
    private Runnable nextUpload() {
        if (done) {
            return null;
        }
        Runnable runnable = null;
        try {
            runnable = queue.take();
        } catch (InterruptedException e) {
            YYIMLogger.d(TAG, e);
        }
        return runnable;
    }

    /**
     * Type 8 maps to image and 64 to file. Type 10 maps to video or micVideo by the content's
     * isVideo flag. Every other type, including 4 and 128, maps to doc.
     */
    private MessageResUploadTask.MediaType getMessageMediaType(YYMessage yyMessage) {
        MessageResUploadTask.MediaType mediaType;
        switch (yyMessage.getType()) {
            case 8:
                mediaType = MessageResUploadTask.MediaType.image;
                break;
            case 10:
                if (yyMessage.getChatContent().isVideo()) {
                    mediaType = MessageResUploadTask.MediaType.video;
                } else {
                    mediaType = MessageResUploadTask.MediaType.micVideo;
                }
                break;
            case 64:
                mediaType = MessageResUploadTask.MediaType.file;
                break;
            default:
                mediaType = MessageResUploadTask.MediaType.doc;
        }
        return mediaType;
    }

}
