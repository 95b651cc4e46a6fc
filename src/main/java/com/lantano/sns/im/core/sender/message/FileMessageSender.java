/*
 * Sender for file messages. After upload it reads the server's JSON reply and stores the reply's
 * path as the attach id and its fid on the content, instead of keeping the raw reply.
 */
package com.lantano.sns.im.core.sender.message;

import com.alibaba.fastjson.JSON;
import com.lantano.sns.im.entity.file.UploadResultEntity;

/**
 * 文件消息发送器
 *
 */
public class FileMessageSender extends MediaMessageSender {

    @Override
    protected void updateMediaMessagePath(String response) {
        String path = "";
        String fid = "";
        try {
            // If the reply parses but has a nonzero error code or no data, path and fid stay
            // empty. If parsing or any later step throws, the raw response is stored as the attach
            // id instead.
            UploadResultEntity resultEntity = JSON.parseObject(response, UploadResultEntity.class);
            if (resultEntity.getData() != null && resultEntity.getError_code() == 0) {
                path = resultEntity.getData().getPath();
                fid = resultEntity.getData().getFid();
            }
            getMessage().getChatContent().setFid(fid);
            getMessage().getChatContent().setFrom(0);
            super.updateMediaMessagePath(path);
        } catch (Exception e) {
            super.updateMediaMessagePath(response);
        }
    }
}
