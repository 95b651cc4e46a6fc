/*
 * Reports an SDK operation's result, error code or progress.
 */
package com.lantano.sns.im.listener;

/**
 * SDK操作结果回调
 */
public interface YYIMCallBack<T> {

    void onSuccess(T t);

    void onError(int errno, String errMsg);

    void onProgress(int progress, String status);
}
