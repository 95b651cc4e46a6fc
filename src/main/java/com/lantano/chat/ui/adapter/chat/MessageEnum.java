/*
 * Maps a chat message's numeric type and direction to the ordinal of one of these constants; the
 * audio and file rows report the same ordinals from getRowType, so both sides agree on which row
 * draws a message. Most content kinds come as a LEFT/RIGHT pair chosen by direction, while the
 * public, prompt, revoke and fallback kinds have one constant each. Callers get ordinals rather
 * than constants, so reordering or inserting constants changes every number handed out.
 */
package com.lantano.chat.ui.adapter.chat;

import com.lantano.sns.im.entity.YYMessage;

/**
 * 描述:消息类型枚举
 */

public enum MessageEnum {

    AUDIO_LEFT_MESSAGE_ENUM, // 语音消息
    AUDIO_RIGHT_MESSAGE_ENUM, // 语音消息

    FILE_LEFT_MESSAGE_ENUM, // 文件消息
    FILE_RIGHT_MESSAGE_ENUM, // 文件消息

    IMAGE_LEFT_MESSAGE_ENUM, // 图片消息
    IMAGE_RIGHT_MESSAGE_ENUM, // 图片消息

    VIDEO_LEFT_MESSAGE_ENUM, // 视频消息
    VIDEO_RIGHT_MESSAGE_ENUM, //视频消息

    LOCALTION_LEFT_MESSAGE_ENUM, //位置消息
    LOCALTION_RIGHT_MESSAGE_ENUM, // 位置消息

    MIXED_PUB_MESSAGE_ENUM, // 公共混合类型消息

    SINGLE_PUB_MESSAGE_ENUM, // 公共单个类型消息

    SHARE_LEFT_MESSAGE_ENUM, // 共享消息
    SHARE_RIGHT_MESSAGE_ENUM, // 共享消息

    TEXT_LEFT_MESSAGE_ENUM, // 文本消息(左边)
    TEXT_RIGHT_MESSAGE_ENUM, // 文本消息(右边)

    VOIP_LEFT_MESSAGE_ENUM, // 语音消息(左边)
    VOIP_RIGHT_MESSAGE_ENUM, // 语音消息
    VOIP_LEFT_SHARE_ENUM, // 语音消息
    VOIP_RIGHT_SHARE_ENUM, //语音消息

    PROMPT_MESSAGE_ENUM, // 系统提示消息

    UNDEFIND_MESSAGE_ENUM, // 未定义类型的消息

    REVOKE_MESSAGE_ENUM; // 撤回类型的消息

    /**
     * Reads the type and direction once, then switches on the type; the order of the cases has no
     * effect. A null message throws NullPointerException at getType. Example: type 8 with
     * direction 1 gives IMAGE_RIGHT_MESSAGE_ENUM, ordinal 5, and with direction 0 gives
     * IMAGE_LEFT_MESSAGE_ENUM, ordinal 4.
     */
    public static int getMessageType(YYMessage message) {

        int type = message.getType();

        int direction = message.getDirection();

        // direction 为 1 时显示在右侧,其余显示在左侧
        switch (type) {
            case 2:// 文本消息
                // Only direction 1 picks the right-hand constant; 0 and every other value fall to
                // the left one. Each paired case below uses the same test.
                if (direction == 1) {
                    return TEXT_RIGHT_MESSAGE_ENUM.ordinal();
                } else {
                    return TEXT_LEFT_MESSAGE_ENUM.ordinal();
                }
            case 16:
                return SINGLE_PUB_MESSAGE_ENUM.ordinal();
            case 32:
                return MIXED_PUB_MESSAGE_ENUM.ordinal();
            case 256:
                if (direction == 1) {
                    return SHARE_RIGHT_MESSAGE_ENUM.ordinal();
                } else {
                    return SHARE_LEFT_MESSAGE_ENUM.ordinal();
                }
            case 64:
                if (direction == 1) {
                    return AUDIO_RIGHT_MESSAGE_ENUM.ordinal();
                } else {
                    return AUDIO_LEFT_MESSAGE_ENUM.ordinal();
                }
            case 10:
                if (direction == 1) {
                    return VIDEO_RIGHT_MESSAGE_ENUM.ordinal();
                } else {
                    return VIDEO_LEFT_MESSAGE_ENUM.ordinal();
                }
            case 8:
                if (direction == 1) {
                    return IMAGE_RIGHT_MESSAGE_ENUM.ordinal();
                } else {
                    return IMAGE_LEFT_MESSAGE_ENUM.ordinal();
                }
            case 4:
                if (direction == 1) {
                    return FILE_RIGHT_MESSAGE_ENUM.ordinal();
                } else {
                    return FILE_LEFT_MESSAGE_ENUM.ordinal();
                }
            case 128:
                if (direction == 1) {
                    return LOCALTION_RIGHT_MESSAGE_ENUM.ordinal();
                } else {
                    return LOCALTION_LEFT_MESSAGE_ENUM.ordinal();
                }

            case 1001:
                return PROMPT_MESSAGE_ENUM.ordinal();

            case 13:
                return REVOKE_MESSAGE_ENUM.ordinal();

            // Any unlisted type code, such as 7, returns ordinal 21 (UNDEFIND_MESSAGE_ENUM), so
            // unknown messages still get a row type.
            default:
                return UNDEFIND_MESSAGE_ENUM.ordinal();
        }
    }

}
