package com.lantano.sns.im.listener;

/**
 * YYIMCallBack with empty onError and onProgress, for callers that only need the result.
 */
public abstract class YYIMSimpleCallBack<T> implements YYIMCallBack<T> {

    @Override
    public void onError(int errno, String errMsg) {
    }

    @Override
    public void onProgress(int progress, String status) {
    }
}
