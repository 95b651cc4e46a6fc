package com.lantano.chat.entity;

/**
 * Search result type enum
 */
public enum SearchResultTypeEnum {
    /**
     * User, group, message, module, more
     */
    USER,  GROUP, MESSAGE, MODULE, MORE;
}
