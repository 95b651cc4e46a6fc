/*
 * Holds a decoded QR payload as a type string, a numeric id and free extend text, all fixed at
 * construction and Serializable for passing between screens.
 */
package com.lantano.chat.plugin.zxing.entity;

import java.io.Serializable;

/**
 * 二维码内容，如 {"type":"yizu_user","id":42,"extend":"附加信息"}。type 取
 * AppConstants.QRCODE_TYPE_USER 或 QRCODE_TYPE_GROUP。
 */
public class YYQrcode implements Serializable {

    private String type;
    private long id;
    private String extend;

    public YYQrcode(String type, long id, String extend) {
        this.type = type;
        this.id = id;
        this.extend = extend;
    }

    public String getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getExtend() {
        return extend;
    }
}
