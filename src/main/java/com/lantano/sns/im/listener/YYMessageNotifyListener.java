/*
 * Lets the app customise new-message notifications: icon, title, text, summary and tap Intent.
 */
package com.lantano.sns.im.listener;

import android.content.Intent;

import com.lantano.sns.im.entity.YYMessage;

/**
 * 新消息通知栏定制。返回0或null的项使用SDK默认值。
 */
public interface YYMessageNotifyListener {

    /**
     * Returning 0 keeps the SDK's default icon.
     */
    int getNotificationIcon();

    int getNotificationIconLevel();

    String getNotificationTitle(YYMessage message);

    String getNotificationMessage(YYMessage message);

    /**
     * 多条消息时的通知内容
     *
     * @param userCount    有未读消息的会话数
     * @param messageCount 未读消息总数
     */
    String getNotificationTotal(YYMessage message, int userCount, int messageCount);

    /**
     * 点击通知时启动的Intent
     */
    Intent getNotificationResponse(YYMessage message);
}
