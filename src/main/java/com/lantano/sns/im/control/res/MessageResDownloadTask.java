/*
 * Downloads message attachments and records where each file ended up. Three public entry points (a
 * chat message, a combine message and a bare attachment id) wrap the caller's callback and pass it
 * to doDownLoad. doDownLoad picks the local file, asks the server to resume from the bytes already
 * on disk, executes the request and parses the response in the same call, then reports through the
 * callback. The message and combine wrappers write the local path into their own tables before
 * passing success on, and the message path also keeps res_status current and inserts a file
 * record. The downMark argument is compared with DownloadMark ordinals to choose both the URL
 * suffix and the column that receives the path.
 */
package com.lantano.sns.im.control.res;

import android.content.ContentValues;
import android.net.Uri;

import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.CombineMessageDBTable;
import com.lantano.sns.im.db.table.MessageDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYFile;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.message.YYCombineMessage;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.callback.FileCallBack;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;

import java.io.File;

public class MessageResDownloadTask {
    private static final String TAG = MessageResDownloadTask.class.getSimpleName();
    /**
     * Eager singleton; the class keeps no per-download fields, so every call on the shared
     * instance is independent.
     */
    private static final MessageResDownloadTask instance = new MessageResDownloadTask();

    public static MessageResDownloadTask getInstance() {
        return instance;
    }

    private MessageResDownloadTask() {

    }

    public void downLoad(YYMessage message, int downMark, ResHttpCallBack.ResDownloadCallBack callbacck) {
        // Builds the row URI from the message's _id so that the status and path updates hit that
        // message's own row.
        downLoad(message, downMark, MessageDBTable.getContentURI(message.get_id()), callbacck);
    }

    /**
     * 合并消息下载入口
     *
     * @param roomId
     * @param yyMessage
     */
    public void downLoad(String roomId, YYCombineMessage yyMessage, int downMark, ResHttpCallBack.ResDownloadCallBack yyimcallback) {
        // The roomId is passed only to local path resolution; the attach id, extension and type
        // all come from the combine message's content.
        doDownLoad(roomId, yyMessage.getMessageContent().getAttachId(), yyMessage.getMessageContent().getFileExtension(), yyMessage.getMessageContent().getType(), downMark, new ResHttpCallBack.ResDownloadCallBack() {
            @Override
            public void onProgress(int current, int total) {
                if (null != yyimcallback) {
                    yyimcallback.onProgress(current, total);
                }
            }

            @Override
            public void onSuccess(String path) {
                ContentValues values = new ContentValues();
                // Only the video-thumbnail mark writes thumb_path. Every other mark,
                // DOWNLOAD_THRUMB included, writes res_path.
                if (downMark == DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal()) {
                    values.put("thumb_path", path);
                } else {
                    values.put("res_path", path);
                }
                // The update is limited to the row with this message id that belongs to the
                // signed-in user.
                YZIMDBHandler.getInstance().update(CombineMessageDBTable.CONTENT_URI, values,
                        "id =? and user_id=?", new String[]{yyMessage.getId(), YYIMSessionManager.getInstance().getFullUserId()});
                // Listeners are notified after the update, so they can read the new path.
                YYIMDBNotifier.getInstance().notifyCombineMessage();
                if (null != yyimcallback) {
                    yyimcallback.onSuccess(path);
                }
            }

            @Override
            public void onFailure(Request request, Throwable throwable) {
                if (null != yyimcallback) {
                    yyimcallback.onFailure(request, throwable);
                }
            }
        });
    }

    /**
     * 消息下载入口
     *
     * @param message
     * @param yyimcallback
     */
    public void downLoad(final YYMessage message, int downMark, final Uri uri, final ResHttpCallBack.ResDownloadCallBack yyimcallback) {
        final String attachId = message.getChatContent().getAttachId();
        String extension = message.getChatContent().getFileExtension();
        int type = message.getChatContent().getType();
        // For type 4 messages, status 3 is stored before the download starts. Other types keep
        // their stored status until success or failure.
        if (message.getType().intValue() == 4) {
            message.setRes_status(3);
            YZIMDBManager.message().updateMessage(uri, message.toContentValues());
        }
        doDownLoad(message.getChatGroupId(), attachId, extension, type, downMark, new ResHttpCallBack.ResDownloadCallBack() {
            @Override
            public void onProgress(int current, int total) {
                if (null != yyimcallback) {
                    yyimcallback.onProgress(current, total);
                }

            }

            @Override
            public void onSuccess(final String path) {
                YYIMLogger.d("下载成功！");
                ContentValues values = new ContentValues();
                // Compress and video go to res_local, the two thumbnail marks go to
                // res_thumb_local, and original or any other value goes to res_original_local.
                if (downMark == DownloadMark.DOWNLOAD_COMPRESS.ordinal() || downMark == DownloadMark.DOWNLOAD_VIDEO.ordinal()) {
                    values.put("res_local", path);
                } else if (downMark == DownloadMark.DOWNLOAD_THRUMB.ordinal() || downMark == DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal()) {
                    values.put("res_thumb_local", path);
                } else {
                    values.put("res_original_local", path);
                }
                // Success stores status 1 whatever the mark.
                values.put("res_status", 1);
                YZIMDBManager.message().updateMessage(uri, values);
                // The in-memory res_local is set whichever column was written, and the YYFile is
                // built from the message after that.
                message.setRes_local(path);
                YYFile file = new YYFile(message);
                YZIMDBManager.file().insertFile(file);
                if (null != yyimcallback) {
                    yyimcallback.onSuccess(path);
                }
            }

            @Override
            public void onFailure(final Request request, final Throwable throwable) {
                YYIMLogger.d(TAG, throwable);
                // On failure the whole message's content values are written back with status 2,
                // not only the status column.
                message.setRes_status(2);
                YZIMDBManager.message().updateMessage(uri, message.toContentValues());
                if (null != yyimcallback) {
                    yyimcallback.onFailure(request, throwable);
                }
            }
        });

    }

    /**
     * 按附件下载入口
     *
     * @param attachId
     * @param fileExtension
     * @param type
     * @param downMark
     * @param yyimcallback
     */
    public void downLoad(String attachId, String fileExtension, int type, int downMark, final ResHttpCallBack.ResDownloadCallBack yyimcallback) {
        // An empty roomId is passed because a bare attachment has no room.
        doDownLoad("", attachId, fileExtension, type, downMark, yyimcallback);
    }

    /**
     * 下载文件
     *
     * @param yyimcallback
     */
    private void doDownLoad(String roomId, String attachId, String fileExtension, int type, int downMark, final ResHttpCallBack.ResDownloadCallBack yyimcallback) {
        YYIMLogger.v(MessageResDownloadTask.class.getName(), "MessageResDownloadTask syncDownLoad");
        String localFilePath = JUMPHelper.getLocalPathByAttachId(roomId, attachId, type, fileExtension, downMark);
        File tmpFile = new File(localFilePath);
        // Resume offset: a 4096-byte partial file gives a range of "bytes=4096-", and a missing
        // file gives "bytes=0-".
        long currentLen = 0;
        if (tmpFile.exists()) {
            currentLen = tmpFile.length();
        }
        FileCallBack yyfileCallBack = new FileCallBack(tmpFile) {

            @Override
            public void onProgress(int current, int total) {
                if (null != yyimcallback) {
                    yyimcallback.onProgress(current, total);
                }
            }

            @Override
            public void onError(Request request, Throwable e) {
                YYIMLogger.d("下载失败！", e);
                if (null != yyimcallback) {
                    yyimcallback.onFailure(request, e);
                }
            }

            @Override
            public void onSuccess(File file) {
                if (null != yyimcallback) {
                    yyimcallback.onSuccess(file.getAbsolutePath());
                }
            }
        };
        String filePath = JUMPHelper.getFullFilePath(attachId);
        // The compress suffix applies only when type is 8; compress with any other type fetches
        // the plain path. Both thumbnail marks fetch ".thumb.jpg". For example, with base path P
        // and DOWNLOAD_THRUMB the URL is P.thumb.jpg.
        if (downMark == DownloadMark.DOWNLOAD_COMPRESS.ordinal() && type == 8) {
            filePath = filePath + ".compress.jpg";
        } else if (downMark == DownloadMark.DOWNLOAD_THRUMB.ordinal()) {
            filePath = filePath + ".thumb.jpg";
        } else if (downMark == DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal()) {
            filePath = filePath + ".thumb.jpg";
        }
        BaseBuilder baseBuilder = YZHttpClient.get().url(filePath).addHeader("Content-Range", "bytes=" + currentLen + "-");
        try {
            // A network or parse exception goes to onError with a null request. onSuccess runs
            // only after parsing returns a file.
            yyfileCallBack.onSuccess(yyfileCallBack.parseNetworkResponse(baseBuilder.build().execute()));
        } catch (Exception exception) {
            yyfileCallBack.onError(null, exception);
        }
    }

    public enum DownloadMark {
        /**
         * Callers pass ordinals 0 to 4 as downMark, so reordering these constants changes which
         * URL and column each caller gets.
         */
        DOWNLOAD_COMPRESS, DOWNLOAD_ORIGINAL, DOWNLOAD_THRUMB, DOWNLOAD_VIDEO, DOWNLOAD_VIDEO_THUMBNAIL
    }


}
