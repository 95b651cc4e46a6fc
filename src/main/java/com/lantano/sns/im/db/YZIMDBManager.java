/*
 * Static entry point that hands out the shared helper for each data area. RosterDBHelper,
 * SpecialDataDBHelper and UserDBHelper expose getInstance only inside this package, so other
 * packages reach them through these accessors. Each call returns the same eagerly created instance
 * and opens nothing new.
 */
package com.lantano.sns.im.db;

public class YZIMDBManager {
    private static final String TAG = YZIMDBManager.class.getSimpleName();

    public static MessageDBHelper message() {
        return MessageDBHelper.getInstance();
    }

    public static RecentDBHelper recent() {
        return RecentDBHelper.getInstance();
    }

    public static ChatDBHelper chat() {
        return ChatDBHelper.getInstance();
    }

    public static ChatGroupDBHelper chatGroup() {
        return ChatGroupDBHelper.getInstance();
    }

    public static FileDBHelper file() {
        return FileDBHelper.getInstance();
    }

    public static ChatGroupMemberDBHelper chatGroupMember() {
        return ChatGroupMemberDBHelper.getInstance();
    }

    public static PubAccountDBHelper pubAccount() {
        return PubAccountDBHelper.getInstance();
    }

    public static SpecialDataDBHelper specialData() {
        return SpecialDataDBHelper.getInstance();
    }

    public static RosterDBHelper roster() {
        return RosterDBHelper.getInstance();
    }

    public static UserDBHelper user() {
        return UserDBHelper.getInstance();
    }
}
