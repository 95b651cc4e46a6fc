/*
 * Uploads a list of local files through one shared upload task and reports once, after every path
 * has been accounted for. run starts an upload for each non-empty path and counts empty ones as
 * skipped. Each success callback adds the returned URL and each failure adds the source path.
 * Whichever event brings the totals up to the list size calls processResult. The outcome is
 * all-or-nothing: any failure reports only the failed paths, otherwise the collected URLs are
 * passed on.
 */
package com.lantano.chat.helper;

import android.text.TextUtils;

import com.lantano.sns.im.control.res.MessageResUploadTask;
import com.lantano.sns.im.control.res.MessageResUploadTask.MediaType;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.listener.ResHttpCallBack;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiFileUploadRunnable implements Runnable{
    private MessageResUploadTask task = new MessageResUploadTask();
    private MultiUploadCallback callback;
    private List<String> fileList;
    private List<String> urlList = new ArrayList<>();
    private List<String> failList = new ArrayList<>();

    private MediaType type;
    /**
     * Counts empty or null paths, which are never uploaded but still count toward completion.
     */
    private int skipCount = 0;

    public MultiFileUploadRunnable(List<String> filePathList, MediaType type,MultiUploadCallback callback) {
        this.fileList = filePathList;
        this.callback = callback;
        this.type = type;
    }

    @Override
    public void run() {
        // A null or empty list finishes at once, which gives onSuccess with an empty URL list.
        if (fileList != null && fileList.size() > 0) {
            for (int i = 0;i < fileList.size();i++) {
                String path = fileList.get(i);
                if (!TextUtils.isEmpty(path)) {
                    upload(path, new File(path),type);
                } else {
                    skipCount++;
                    // If every path is empty, no upload callback ever arrives, so the final skip
                    // must trigger the report itself. For example, two empty paths give 0+0+2 = 2
                    // and then onSuccess with no URLs.
                    if (isFinish()) {
                        processResult();
                    }
                }
            }
        }else {
            processResult();
        }
    }

    /**
     * Runs this upload on the shared thread pool instead of on the caller's thread.
     */
    public void execute() {
        CommonThreadPoolExecutor.getInstance().execute(this);
    }

    /**
     * 检查是否上传完成
     * @return true 上传完成
     */
    private boolean isFinish() {
        // Done when every list entry has a URL, a failed path, or was skipped as empty.
        if (fileList.size() > 0) {
            return ((urlList.size() + failList.size() + skipCount) == fileList.size());
        }else {
            return true;
        }
    }

    /**
     * 处理结果
     */
    private void processResult() {
        // With no callback set, the result is dropped.
        if (callback != null) {
            if (failList.size() > 0) {
                callback.onFail(failList);
            }else {
                callback.onSuccess(urlList);
            }
        }
    }

    private void upload(final String path, File file,MediaType type) {
        task.upload(file, "", type, false, new ResHttpCallBack.ResUploadCallBack() {
            @Override
            public void onSuccess(String imgUrl) {
                // URLs are appended in the order their success callbacks arrive, which need not
                // match the order of fileList.
                urlList.add(imgUrl);
                if (isFinish()) {
                    processResult();
                }
            }

            @Override
            public void onProgress(int progress, int total) {

            }

            @Override
            public void onFailure(Request request, Throwable throwable) {
                failList.add(path);
                if (isFinish()) {
                    processResult();
                }
            }
        });
    }

    /**
     * 设置回调
     * @param callback
     */
    public void setMultiUploadCallback(MultiUploadCallback callback) {
        this.callback = callback;
    }

    public interface MultiUploadCallback {
        void onSuccess(List<String> urlList);

        void onFail(List<String> failList);
    }

}
