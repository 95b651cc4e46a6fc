/*
 * Chinese error message texts; three share a constant name with CodeTable codes but hold strings,
 * not numbers.
 */
package com.lantano.chat.config;

public interface ServerMsgTable {

    /** 服务器返回的错误消息：未知错误 **/
    String ERROR_UNKNOWN = "未知错误";

    /** 服务器返回的错误消息：服务器请求错误 **/
    String ERROR_SERVER = "服务器请求错误";

    /** 服务请求返回的错误消息:注册用户时，用户已存在 **/
    String ERROR_USER_EXIT = "用户已存在";

    /** 服务请求返回的错误消息:短信验证码错误 **/
    String ERROR_SMS_CODE = "短信验证码错误";

}
