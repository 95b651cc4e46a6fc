/*
 * Lets a component hand over the QR code object it holds.
 */
package com.lantano.chat.control.listener;

import com.lantano.chat.plugin.zxing.entity.YYQrcode;

public interface IQRCodeListener {

    String TAG = "IQRCodeListener";

    YYQrcode getYyQrcode();
}
