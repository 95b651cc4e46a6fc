/*
 * Holds the display settings for one tab-bar item: its label, resource ids for a normal and a
 * pressed icon, the icon size, the font size, and a normal and pressed text color. Class constants
 * give default sizes and colors plus two status codes. An instance is filled either through a
 * constructor or through setters, most of which return the same object so calls can be chained.
 */
package com.lantano.chat.entity.tabbar;

import android.graphics.Color;

public class TabParams {

    // 图片宽高
    public static final int DEFAULT_ICON_SIZE = 20;
    public static final int FIRST_ICON_SIZE = 25;
    // 字体大小
    public static final int DEFAULT_FONT_SIZE = 10;
    // 背景颜色
    public static final int DEFAULT_BG_COLOR = Color.TRANSPARENT;
    // 默认提示的颜色
    public static final String DEFAULT_BADGE_COLOR = "#FF3738";

    /**
     * Two distinct codes for the normal and pressed states; they are plain int constants and are
     * not tied to any field of this class.
     */
    public static final int NORMAL_STATUS = 1;
    public static final int PRESS_STATUS = 2;

    // 文字
    private String text;

    // 普通状态时候的图片
    private int iconNormal = 0;
    // 点击状态时候的图片
    private int iconPress = 0;

    // 图片的宽和高
    private int iconWidth, iconHeight;

    // 字体大小
    private float fontSize;

    // 默认文字颜色
    private int textNormalColor = Color.TRANSPARENT;
    // 点击文字颜色
    private int textPressColor = Color.TRANSPARENT;

    public TabParams() {
        super();
    }

    /**
     * Sets only the label, the normal icon and the normal text color. The pressed icon stays 0 and
     * the pressed text color stays transparent. Icon width, icon height and font size stay 0 until
     * they are set.
     */
    public TabParams(String text, int iconNormal,
                     int textNormalColor) {
        super();
        this.text = text;
        this.iconNormal = iconNormal;
        this.textNormalColor = textNormalColor;
    }


    /**
     * fontSize arrives as an int and is widened into the float field, so setFontSize is the only
     * way to give a fractional size.
     */
    public TabParams(String text, int iconNormal, int iconPress, int iconWidth, int iconHeight, int fontSize, int textNormalColor, int textPressColor) {
        super();
        this.text = text;
        this.iconNormal = iconNormal;
        this.iconPress = iconPress;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.fontSize = fontSize;
        this.textNormalColor = textNormalColor;
        this.textPressColor = textPressColor;
    }

    public int getIconPress() {
        return iconPress;
    }

    public TabParams setIconPress(int iconPress) {
        this.iconPress = iconPress;
        return this;
    }

    public int getIconNormal() {
        return iconNormal;
    }

    public TabParams setIconNormal(int iconNormal) {
        this.iconNormal = iconNormal;
        return this;
    }

    public String getText() {
        return text;
    }

    public TabParams setText(String text) {
        this.text = text;
        return this;
    }

    public float getFontSize() {
        return fontSize;
    }

    public TabParams setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public int getTextNormalColor() {
        return textNormalColor;
    }

    public TabParams setTextNormalColor(int textNormalColor) {
        this.textNormalColor = textNormalColor;
        return this;
    }

    public int getTextPressColor() {
        return textPressColor;
    }

    public TabParams setTextPressColor(int textPressColor) {
        this.textPressColor = textPressColor;
        return this;
    }

    public int getIconWidth() {
        return iconWidth;
    }

    /**
     * Unlike the other setters, this one and setIconHeight return void, so they cannot be placed
     * inside a setter chain.
     */
    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }
}
