/*
 * A plain mutable bean for one user's IM settings: the user id, push and intelligent-word values,
 * four lists of string ids, and a nested ProfileBean of notification and do-not-disturb
 * preferences. Every field is reached only through its getter and setter, with no validation,
 * copying or locking, so callers share the stored list references.
 */
package com.lantano.sns.im.entity.user;

import java.util.List;

public class YYUserProfile {

    /**
     * These are String values for ProfileBean's switch fields, which are plain Strings. Nothing
     * here checks that a stored switch equals either value, so compare with equals rather than ==.
     */
    public final static String NO_DISTURBS_WITCH_ON = "on";
    public final static String NO_DISTURBS_WITCH_OFF = "off";

    /**
     * Int values for intelligentable. An unset int is 0, so a new profile reads as INTELLIGENT_OFF
     * until setIntelligentable(1) is called, and any other int is stored as given.
     */
    public final static int INTELLIGENT_OFF = 0;
    public final static int INTELLIGENT_ON = 1;

    /**
     * Each list field starts null and is stored and returned by reference, so a getter may return
     * null, and edits made through a returned list change this profile directly.
     */
    private List<String> groupAssistantItems;
    /**
     * noPushStatus and intelligentWordsTime start at 0, and this class gives them no named values
     * or range checks.
     */
    private int noPushStatus;
    private ProfileBean profile;
    private String userId;
    private List<String> muteItems;
    private long intelligentWordsTime;
    private int intelligentable;
    private List<String> stickItems;
    private List<String> intelligentableItems;

    public List<String> getGroupAssistantItems() {
        return groupAssistantItems;
    }

    public void setGroupAssistantItems(List<String> groupAssistantItems) {
        this.groupAssistantItems = groupAssistantItems;
    }

    public int getNoPushStatus() {
        return noPushStatus;
    }

    public void setNoPushStatus(int noPushStatus) {
        this.noPushStatus = noPushStatus;
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public void setProfile(ProfileBean profile) {
        this.profile = profile;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getMuteItems() {
        return muteItems;
    }

    public void setMuteItems(List<String> muteItems) {
        this.muteItems = muteItems;
    }

    public List<String> getStickItems() {
        return stickItems;
    }

    public void setStickItems(List<String> stickItems) {
        this.stickItems = stickItems;
    }

    public long getIntelligentWordsTime() {
        return intelligentWordsTime;
    }

    public void setIntelligentWordsTime(long intelligentWordsTime) {
        this.intelligentWordsTime = intelligentWordsTime;
    }

    public int getIntelligentable() {
        return intelligentable;
    }

    public void setIntelligentable(int intelligentable) {
        this.intelligentable = intelligentable;
    }

    public List<String> getIntelligentableItems() {
        return intelligentableItems;
    }

    public void setIntelligentableItems(List<String> intelligentableItems) {
        this.intelligentableItems = intelligentableItems;
    }

    /**
     * Static nested bean, so it can be built without an outer profile; getProfile returns null
     * until setProfile is called.
     */
    public static class ProfileBean {
        private String silenceModeSwitch;//静默模式开关
        private String noDisturbSwitch;//免打扰开关
        /**
         * Do-not-disturb start and end are split into hour and minute Strings with no parsing or
         * range check, so "7" and "07" are stored exactly as given.
         */
        private String noDisturbBeginTimeHour;//免打扰开始时（小时）
        private String noDisturbBeginTimeMinute;//免打扰开始时（分钟）
        private String noDisturbEndTimeHour;//免打扰结束时（小时）
        private String noDisturbEndTimeMinute;//免打扰结束时（分钟）
        /**
         * The four notification flags start true, so a fresh bean has vibration, sound, preview
         * and remind enabled until a setter clears them, while its String fields start null.
         */
        private boolean vibration = true;//震动
        private boolean sound = true;//声音
        private boolean preview = true;//文本预览
        private boolean remind = true;//通知

        public String getSilenceModeSwitch() {
            return silenceModeSwitch;
        }

        public void setSilenceModeSwitch(String silenceModeSwitch) {
            this.silenceModeSwitch = silenceModeSwitch;
        }

        public String getNoDisturbSwitch() {
            return noDisturbSwitch;
        }

        public void setNoDisturbSwitch(String noDisturbSwitch) {
            this.noDisturbSwitch = noDisturbSwitch;
        }

        public String getNoDisturbBeginTimeHour() {
            return noDisturbBeginTimeHour;
        }

        public void setNoDisturbBeginTimeHour(String noDisturbBeginTimeHour) {
            this.noDisturbBeginTimeHour = noDisturbBeginTimeHour;
        }

        public String getNoDisturbBeginTimeMinute() {
            return noDisturbBeginTimeMinute;
        }

        public void setNoDisturbBeginTimeMinute(String noDisturbBeginTimeMinute) {
            this.noDisturbBeginTimeMinute = noDisturbBeginTimeMinute;
        }

        public String getNoDisturbEndTimeHour() {
            return noDisturbEndTimeHour;
        }

        public void setNoDisturbEndTimeHour(String noDisturbEndTimeHour) {
            this.noDisturbEndTimeHour = noDisturbEndTimeHour;
        }

        public String getNoDisturbEndTimeMinute() {
            return noDisturbEndTimeMinute;
        }

        public void setNoDisturbEndTimeMinute(String noDisturbEndTimeMinute) {
            this.noDisturbEndTimeMinute = noDisturbEndTimeMinute;
        }

        public boolean isVibration() {
            return vibration;
        }

        public void setVibration(boolean vibration) {
            this.vibration = vibration;
        }

        public boolean isSound() {
            return sound;
        }

        public void setSound(boolean sound) {
            this.sound = sound;
        }

        public boolean isPreview() {
            return preview;
        }

        public void setPreview(boolean preview) {
            this.preview = preview;
        }

        public boolean isRemind() {
            return remind;
        }

        public void setRemind(boolean remind) {
            this.remind = remind;
        }
    }
}
