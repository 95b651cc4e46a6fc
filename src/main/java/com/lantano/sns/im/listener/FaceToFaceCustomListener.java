/*
 * Notifies when a member joins or leaves a face-to-face group.
 */
package com.lantano.sns.im.listener;

import com.lantano.sns.im.entity.chatgroup.YYFaceToFaceChatGroup;

/**
 * 面对面群成员加入/退出监听
 */
public interface FaceToFaceCustomListener {

    void onUserParticipat(YYFaceToFaceChatGroup chatGroup);

    void onUserExit(YYFaceToFaceChatGroup chatGroup);
}
