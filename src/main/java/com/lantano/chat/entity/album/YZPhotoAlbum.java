package com.lantano.chat.entity.album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：手机相册类
 *
 */
public class YZPhotoAlbum implements Serializable {

    /**
     * Changing this value makes previously serialized albums fail to deserialize.
     */
    private static final long serialVersionUID = -2740760771931498264L;

    /**
     * 相册名
     */
    private String            name;

    /**
     * 相册列表
     */
    private List<YZPhotoItem> photoList      = new ArrayList<YZPhotoItem>();

    /**
     * 头像
     * */
    private int               bitmap;

    /**
     * 是否是当前选择的相册
     */
    private boolean           isCurrentChoice;

    /**
     * 是否是所有的图片 即带有全部标签
     */
    private boolean           isTotal;

    public YZPhotoAlbum() {
        super();
    }

    /**
     * photoList starts empty here as well, so addPhotoItem works right after construction.
     */
    public YZPhotoAlbum(String name, int bitmap) {
        super();
        this.name = name;
        this.bitmap = bitmap;
    }

    /**
     * 添加照片
     */
    public void addPhotoItem(YZPhotoItem photoItem) {
        photoList.add(photoItem);
    }

    /**
     * 返回指定位置的照片
     * 
     * @param index 位置
     */
    public YZPhotoItem getPhotoItem(int index) {
        // Throws IndexOutOfBoundsException unless index is between 0 and count() - 1.
        return photoList.get(index);
    }

    /**
     * @return 返回所有照片的数量
     */
    public int count() {
        return photoList.size();
    }

    /**
     * @return 返回头像
     */
    public int getBitmap() {
        return bitmap;
    }

    /**
     * @return 返回名字
     */
    public String getName() {
        return name;
    }

    /**
     * @param name 设置名字
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param bitmap 设置头像
     */
    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * @return the isCurrentChoice
     */
    public boolean isCurrentChoice() {
        return isCurrentChoice;
    }

    /**
     * @param isCurrentChoice the isCurrentChoice to set
     */
    public void setCurrentChoice(boolean isCurrentChoice) {
        this.isCurrentChoice = isCurrentChoice;
    }

    /**
     * @return the isTotal
     */
    public boolean isTotal() {
        return isTotal;
    }

    /**
     * @param isTotal the isTotal to set
     */
    public void setTotal(boolean isTotal) {
        this.isTotal = isTotal;
    }

    /**
     * @return the photoList
     */
    public List<YZPhotoItem> getPhotoList() {
        // Returns the live list, so changes made through it change this album.
        return photoList;
    }

    /**
     * @param photoList the photoList to set
     */
    public void setPhotoList(List<YZPhotoItem> photoList) {
        // Replaces the list by reference. Passing null makes addPhotoItem, count and toString
        // throw.
        this.photoList = photoList;
    }

    @Override
    public String toString() {
        // Prints every item through its own toString, so large albums give long output.
        return "PhotoAlbum [name=" + name + ", count=" + photoList.size() + ", bitmap=" + bitmap + ", photoList=" + photoList
                       + "]";
    }

}
