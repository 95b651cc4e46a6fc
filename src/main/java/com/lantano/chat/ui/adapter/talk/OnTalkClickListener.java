package com.lantano.chat.ui.adapter.talk;

/**
 * Receives the talk id and the user and name a reply should address.
 */
public interface OnTalkClickListener {
    /**
     * 点击评论（楼层/楼主）
     *
     * @param topid      说说id
     * @param talkerId   回复对象id
     * @param talkerName 回复对象昵称
     */
    void onTalkClick(long topid, long talkerId, String talkerName);
}
