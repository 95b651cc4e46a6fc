/*
 * Pairs an album photo's media id with its full path, both fixed at construction; it is
 * Serializable, so items can be put into Intent extras.
 */
package com.lantano.chat.entity.album;

import java.io.Serializable;

/**
 * 描述：相册中的一张照片。photoId 为媒体库ID，0 表示拍照入口或相机照片。
 */
public class YZPhotoItem implements Serializable {

    /**
     * Fixed at 1, so serialized items stay readable as long as the fields keep their shape.
     */
    private static final long serialVersionUID = 1L;

    private int photoId;

    /** 照片完整路径 */
    private String photoPath;

    public YZPhotoItem(int photoId, String photoPath) {
        this.photoId = photoId;
        this.photoPath = photoPath;
    }

    public int getPhotoId() {
        return photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    @Override
    public String toString() {
        return "PhotoItem [photoId=" + photoId + ", photoPath=" + photoPath + "]";
    }
}
