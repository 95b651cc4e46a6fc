/*
 * Post kinds whose ordinals TalkViewHolder.bindData compares against its type argument.
 */
package com.lantano.chat.ui.adapter.talk;

public enum TopicType {
    UNKNOW,
    NORMAL,
    ACTION
}
