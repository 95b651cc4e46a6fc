package com.lantano.chat.entity;

/**
 * Topic operate enum
 */
public enum TopicOperateEnum {
    /**
     * Operate not assign, create topic, forward topic, talk and favor topic
     */
    NONE, CREATE, FORWARD, TALK, FAVOR;
}
