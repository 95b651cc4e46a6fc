/*
 * Integer result and error codes: HTTP-style 200, 400 and 401 beside app codes grouped by
 * thousands, with 2xxx for general errors, 3xxx for account errors, 4001 for friends and 5001 for
 * groups.
 */
package com.lantano.chat.config;

/**
 * ERROR_SERVER is -1, outside all the positive ranges, so it cannot clash with any other code
 * listed here.
 */
public interface CodeTable {
    /** 服务器返回成功的code码 **/
    int SUCCESS_CODE = 200;

    /** 服务器返回的失败Code码 **/
    int FAIL_CODE = 400;

    /** 服务器请求的未知错误 **/
    int ERROR_SERVER = -1;

    /** 服务器返回的错误码：未定义错误 **/
    int ERROR_UNKNOWN = 2001;

    /** 服务器返回的错误码：服务器返回的数据错误 **/
    int ERROR_SERVER_DATA = 2002;

    /** 服务器返回的错误码：参数缺失 **/
    int ERROR_LACK_PARAM = 2003;

    /** 服务器返回的错误码：访问服务令牌错误 **/
    int ERROR_TOKEN_CODE = 401;

    /** 注册用户时手机号已存在 **/
    int REGISTER_USER_EXIT = 3001;

    /** 验证短信验证码时验证码错误 **/
    int ERROR_SMS_CODE = 3002;

    /** 密码登录时密码错误 **/
    int ERROR_PASSWD = 3003;

    /** 登录时登录的用户不存在 **/
    int ERROR_USER_NOT_EXIT = 3004;

    /***
     * 对方不存在
     */
    int ERROR_USER_NOT_REGISTER = 3007;


    /** 不被允许添加为好友 **/
    int NOT_ALLOW_ADD_FRIEND = 4001;

    /***
     * 禁止加入群组
     */
    int NOT_ALLOW_JOIN_GROUP = 5001;
}
