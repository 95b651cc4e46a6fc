/*
 * Distinct int codes from 1 to 16 naming user choices such as picking an image by camera or album,
 * gender, copy, report, block, reply, invite, update and create. No two constants share a value,
 * so one int can tell these choices apart. A new code needs an unused number, such as 17.
 */
package com.lantano.chat.config;

public class FuncCode {

    /***
     * 通过相机确定选择了图片
     */
    public static final int CAMERA = 1;

    /***
     * 通过相册确定选择了图片
     */
    public static final int ALBUM = 2;

    /***
     * 复制
     */
    public static final int COPY = 3;

    /***
     * 举报
     */
    public static final int INFORM = 4;

    /***
     * 性别：男
     */
    public static final int MALE = 5;

    /***
     * 性别：女
     */
    public static final int FEMALE = 6;

    /***
     * 加入黑名单
     */
    public static final int BLOCK = 7;

    /***
     * 不允许访问
     */
    public static final int UNACCESS = 8;

    /***
     * 不允许显示
     */
    public static final int UNDISPLAY = 9;

    /***
     * 回复
     */
    public static final int REPLY = 10;

    /***
     * 点击加为好友
     */
    public static final int ADD_FRIEND = 11;

    /***
     * 点击创建帖子
     */
    public static final int CREATE_TOPIC = 12;

    /***
     * 扫描二维码
     */
    public static final int SCAN = 13;

    /***
     * 邀请
     */
    public static final int INVITE = 14;

    /***
     * 修改
     */
    public static final int UPDATE = 15;

    /***
     * 创建
     */
    public static final int CREATE = 16;


}
