/*
 * Reports one cache load to its caller in sequence: onStart first, then either onSuccess with the
 * loaded bytes or onFailure.
 */
package com.lantano.sns.im.cache;

/**
 * 缓存加载结果回调。responseObject是要显示数据的对象（如ImageView），data是加载的key。
 */
public interface ICacheCallBackHandler {

    /**
     * 开始从磁盘或来源加载之前调用
     */
    void onStart(Object responseObject, Object data);

    void onSuccess(Object responseObject, Object data, byte[] buffer);

    /**
     * 数据和错误数据都取不到时调用，在主线程
     */
    void onFailure(Object responseObject, Object data);
}
