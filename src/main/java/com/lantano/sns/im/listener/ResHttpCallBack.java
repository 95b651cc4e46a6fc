package com.lantano.sns.im.listener;

import com.lantano.sns.im.http.Request;

/**
 * 资源上传/下载回调。下载的onSuccess带本地文件路径，上传的onSuccess带服务器返回的attachId。
 */
public interface ResHttpCallBack {

    void onProgress(int current, int total);

    void onSuccess(String data);

    /**
     * request is null when the failure did not come from an HTTP exchange.
     */
    void onFailure(Request request, Throwable throwable);

    interface ResUploadCallBack extends ResHttpCallBack {
    }

    interface ResDownloadCallBack extends ResHttpCallBack {
    }
}
