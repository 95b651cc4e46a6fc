/*
 * Looks up a group's avatar in the local IM database on the calling thread and hands it to
 * GlideUtil as a circle image, using one drawable for both loading and error.
 */
package com.lantano.chat.util.bitmap;

import android.content.Context;
import android.widget.ImageView;

import com.lantano.chat.R;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYChatGroup;

/**
 * 群组头像加载：取本地群组的头像，无头像时显示默认群头像
 */
public class MucIconCacheManager {

    private Context context;
    private int defaultImage;

    /**
     * @param defaultImage 默认图，0 为默认群头像
     */
    public MucIconCacheManager(Context context, int defaultImage) {
        this.context = context;
        this.defaultImage = defaultImage == 0 ? R.drawable.icon_default_group_avatar : defaultImage;
    }

    public void loadFromCache(long chatGroupId, ImageView imageView) {
        YYChatGroup chatGroup = YZIMDBManager.chatGroup().queryChatGroupById(String.valueOf(chatGroupId));
        // A missing group gives an empty avatar, which GlideUtil turns into its error drawable,
        // here the default.
        String avatar = chatGroup == null ? "" : chatGroup.getAvatar();
        GlideUtil.loadCircleImage(context, imageView, avatar, defaultImage, defaultImage);
    }
}
