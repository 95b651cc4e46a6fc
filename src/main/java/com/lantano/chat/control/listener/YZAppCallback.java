/*
 * Generic result callback: success carries data, and error carries a code and a message.
 */
package com.lantano.chat.control.listener;

public interface YZAppCallback<T> {

    void onSuccess(T dataT);

    void onError(int code, String error);

}
