package com.lantano.chat.helper.im;

/**
 * im配置
 */
public class IMConfigConstant {
    //txt内容缓存--key
    public static final String CHAT_EDIT_CONTENT_CACHE = "CHAT_EDIT_CONTENT_CACHE";
    //txt内容缓存--key-value前缀：如CHAT_EDIT_PREFIX_加jid等频道id
    public static final String CHAT_EDIT_PREFIX = "CHAT_EDIT_PREFIX_";

    //高德地图静态图片--获取地址
    public static final String GET_AMAP_IMAGE_URL = "http://restapi.amap.com/v3/staticmap";

}
