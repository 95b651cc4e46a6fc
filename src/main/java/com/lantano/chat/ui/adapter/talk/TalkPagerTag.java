/*
 * Page order for TalkPagerAdapter; each ordinal is a page position.
 */
package com.lantano.chat.ui.adapter.talk;

public enum TalkPagerTag {

    /*
     * 说说
     */
    TALKS,
    /*
     * 评论
     */
    COMMENTS
}
