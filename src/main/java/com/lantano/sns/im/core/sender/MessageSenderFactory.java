/*
 * Maps a numeric message type to a sender class, and checks that a message carries the fields its
 * type needs before it is sent. createMessageSender returns a fresh sender on each call.
 * BaseMessageSender.send and resend call check and only go on when it returns true.
 */
package com.lantano.sns.im.core.sender;

import android.text.TextUtils;

import com.lantano.sns.im.core.sender.message.BaseMessageSender;
import com.lantano.sns.im.core.sender.message.CommonMessageSender;
import com.lantano.sns.im.core.sender.message.FileMessageSender;
import com.lantano.sns.im.core.sender.message.MediaMessageSender;
import com.lantano.sns.im.core.sender.message.MicVideoSender;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.exception.YYIMMessageException;

/**
 * 消息发送工厂
 *
 */
public class MessageSenderFactory {

    public enum SenderType {
        TEXT, MEDIA, FILE, VIDEO
    }

    /**
     * Type 4 gets FileMessageSender; 8, 64 and 128 get MediaMessageSender; 10 gets MicVideoSender.
     * Any other value falls back to CommonMessageSender, including values that check rejects.
     */
    public static BaseMessageSender createMessageSender(int type) {
        BaseMessageSender baseMessageSender;
        switch (type) {
            case 4:
                baseMessageSender = new FileMessageSender();
                break;
            case 8:
            case 64:
            case 128:
                baseMessageSender = new MediaMessageSender();
                break;
            case 10:
                baseMessageSender = new MicVideoSender();
                break;
            default:
                baseMessageSender = new CommonMessageSender();
                break;
        }
        return baseMessageSender;
    }

    /**
     * 发送消息，内容合法性检查
     */
    public static boolean check(YYMessage yyMessage) {
        // The catch below turns every failure into false, including a NullPointerException from a
        // null message or null chat content, so callers only see a yes or no.
        try {
            switch (yyMessage.getType()) {
                case 8:
                case 10:
                case 64:
                    if (TextUtils.isEmpty(yyMessage.getRes_local())) {
                        throw new YYIMMessageException("文件路径为空");
                    }
                    break;
                case 128:
                    break;
                case 2:
                case 256:
                case 512:
                    if (TextUtils.isEmpty(yyMessage.getMessage())) {
                        throw new YYIMMessageException("消息为空");
                    }
                    break;
                case 4:
                    // Type 4 passes if either a local path or an attach id is present, so an
                    // already uploaded file can be sent without a local copy.
                    if (TextUtils.isEmpty(yyMessage.getRes_local())
                            && TextUtils.isEmpty(yyMessage.getChatContent().getAttachId())) {
                        throw new YYIMMessageException("文件路径为空");
                    }
                    break;
                case 15:
                    if (yyMessage.getChatContent() == null || yyMessage.getChatContent().getMessages() == null) {
                        throw new YYIMMessageException("合并消息内容为空");
                    }
                    break;
                // Any type not listed above is rejected here, even though createMessageSender
                // still returns a sender for it.
                default:
                    throw new YYIMMessageException("暂不支持发送这种类型消息");
            }
        } catch (Exception e) {
          return false;
        }
        return true;
    }
}
