/*
 * Sends app-local broadcasts announcing data changes, most of them coalesced through a shared
 * Timer. Most notify methods only mark an action in notifyMap (a flag) or paramNotifyMap (a
 * payload) and call runTask, which schedules a pass 500 ms later. That pass broadcasts each
 * flagged action once, and each payload with the last value stored, so a burst of changes
 * collapses into one broadcast per action. A few methods also send an immediate Intent carrying
 * data. Every broadcast goes through sendAppBroadcast, which needs the context stored by
 * YYIMChat.init.
 */
package com.lantano.sns.im.core;

import android.content.Context;
import android.content.Intent;

import com.lantano.sns.im.entity.YYChatGroup;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.util.JUMPHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class YYIMDBNotifier {

    private static YYIMDBNotifier instance = new YYIMDBNotifier();

    /**
     * Prefix placed in front of each action string; it stays empty if the lookup in the static
     * block throws.
     */
    public static String PRE_TAG = "";

    /**
     * Maps an action to its pending flag. true means a broadcast is due on the next timer pass,
     * which sets the flag back to false instead of removing the key.
     */
    private static ConcurrentHashMap<String/* action */, Boolean> notifyMap = new ConcurrentHashMap<String, Boolean>();

    /**
     * Maps an action to its latest payload. A later put overwrites an earlier one, so a pass sends
     * only the most recent value and then removes the entry.
     */
    private static ConcurrentHashMap<String/* action */, Serializable> paramNotifyMap = new ConcurrentHashMap<String, Serializable>();

    private static int DEFAULT_NOTIFY_TIME = 500;

    private static int DEFAULT_USER_NOTIFY_TIME = 500;

    /**
     * Countdown for USER_CHANGE. shouldNotify lowers it by DEFAULT_NOTIFY_TIME on each check and
     * resets it to DEFAULT_USER_NOTIFY_TIME once it reaches zero or below.
     */
    private static int userDefaultTime = DEFAULT_USER_NOTIFY_TIME;

    static {

        // Must stay above the action constants. Static initializers run in textual order, so the
        // constants below read PRE_TAG only after it is set here.
        try {
            PRE_TAG = JUMPHelper.getPreTag();
        } catch (Exception e) {
        }
    }

    public static String MESSAGE_ADD = PRE_TAG + "com.lantano.sns.im.provider.Chats.INSERT";

    public static String MESSAGE_UPDATE = PRE_TAG + "com.lantano.sns.im.provider.Chats.UPDATE";

    public static String MESSAGE_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.Chats";

    public static String MESSAGE_SINGLE_PENDING_STATE_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.Chats.SINGLE_STATE";

    public static String MESSAGE_BATCH_PENDING_STATE_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.Chats.BATCH_STATE";

    public static String ROSTER_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.Roster";

    public static String ROSTER_DEL = PRE_TAG + "com.lantano.sns.im.provider.Roster.DEL";

    public static String USER_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.user";

    public static String CHAT_GROUP_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.chatgroup";

    public static String MEMBER_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.Member";

    public static String MEMBER_ADD = PRE_TAG + "com.lantano.sns.im.provider.Member.INSERT";

    public static String MEMBER_DEL = PRE_TAG + "com.lantano.sns.im.provider.Member.DEL";

    public static String FILE_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.File";

    public static String ROSTER_INVITE_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.RosterInvite";

    public static String CHAT_EXTRA_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.ChatExtra";

    /**
     * Same string as CHAT_GROUP_CHANGE, so a receiver registered for either action gets both.
     */
    public static String CHAT_GROUP_EXTRA_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.chatgroup";

    public static String PUB_ACCOUNT_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.PubAccount";

    public static String RECENT_CHAT_CHANGE = PRE_TAG + "com.lantano.sns.im.provider.recentChats";

    public static String HISTORY_MESSAGE_UPDATE = PRE_TAG + "com.lantano.sns.im.provider.Chats.historyUpdate";

    public static String SILENCE_MODE_INIT = PRE_TAG + ".silence_mode_init";

    public static String MULTI_NO_PUSH = PRE_TAG + ".multi_no_push";

    public static String CHAT_GROUP_CHANGE_WITH_DATA = PRE_TAG + "com.lantano.sns.im.provider.chatgroup_withdata";

    /**
     * 用户自定义消息
     */
    public static String USER_ONLIN_EDELIVER = PRE_TAG + ".user_onlin_edeliver";

    public static String MUC_MESSAGE_STATE_CHANGE = PRE_TAG + ".muc_message_state_change";

    public static String COMBINE_MESSAGE = PRE_TAG + ".combine_message";

    /**
     * 获取IM解析应用后广播
     */
    public static String GET_IM_APP = PRE_TAG + ".get_im_app";

    public static String TODO_CENTER_CHANGE = PRE_TAG + ".todo_center_change";

    public static String TODO_CENTER_STATE_CHANGE = PRE_TAG + ".todo_center_state_change";

    /**
     * Daemon timer, so a pending pass does not keep the JVM alive. All passes run one after
     * another on the timer's single thread.
     */
    private Timer timer = new Timer(true);

    /**
     * True from scheduling until a pass starts; volatile because the timer thread clears it while
     * callers read it.
     */
    private volatile boolean isRunning = false;

    /**
     * Gates each action during a pass; only USER_CHANGE can be deferred. With both times at 500,
     * the countdown goes 500 - 500 = 0, which is not above zero, so it resets to 500 and returns
     * true at once. A larger DEFAULT_USER_NOTIFY_TIME, such as 1500, would instead return false
     * and reschedule with the remaining 1000 ms, leaving the flag set for the next pass.
     */
    private boolean shouldNotify(String action) {
        if (action.equals(USER_CHANGE)) {
            userDefaultTime = userDefaultTime - DEFAULT_NOTIFY_TIME;
            if (userDefaultTime > 0) {
                runTask(userDefaultTime, true);
                return false;
            } else {
                resetNotifyTime(action);
                return true;
            }
        } else {

            return true;
        }
    }

    private static void resetNotifyTime(String action) {
        if (action.equals(USER_CHANGE)) {
            userDefaultTime = DEFAULT_USER_NOTIFY_TIME;
        }
    }

    public static synchronized YYIMDBNotifier getInstance() {
        return instance;
    }

    private YYIMDBNotifier() {

    }

    /**
     * isResetNotiy true always schedules another pass. false schedules only when no pass is
     * pending, so repeated calls within the window share one pass delivered about delay ms later.
     */
    private void runTask(int delay, boolean isResetNotiy) {
        if (isResetNotiy || !isRunning) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cleared first so that notify calls made during this pass schedule a new pass
                    // rather than relying on this one.
                    isRunning = false;
                    for (String action : notifyMap.keySet()) {
                        // The flag is checked first, so shouldNotify, and with it the USER_CHANGE
                        // countdown, runs only for flagged actions.
                        if (notifyMap.get(action) && shouldNotify(action)) {
                            // The flag is cleared before sending, so a notify call racing with
                            // this pass sets it true again and the next pass picks it up.
                            notifyMap.put(action, false);
                            sendBroadcast(action);
                        }
                    }

                    for (String action : paramNotifyMap.keySet()) {
                        // Unlike the flag loop, every pending payload goes through shouldNotify.
                        if (shouldNotify(action)) {
                            // remove returns the latest value; a value stored after this line
                            // waits for the next pass.
                            Serializable value = paramNotifyMap.remove(action);
                            sendBroadcast(action, value);
                        }
                    }
                }
            }, delay);
            isRunning = true;
        }
    }

    /**
     * 收到客户端自定义的消息，通知客户端
     *
     * @param category
     * @param attributes
     */
    public void notifyUserDeliver(String category, Map<String, Object> attributes) {
        // Sent at once, not coalesced. attributes must be a Serializable Map implementation, or
        // the cast throws ClassCastException.
        Intent intent = new Intent(USER_ONLIN_EDELIVER);
        intent.putExtra("category", category);
        intent.putExtra("attributes", (Serializable) attributes);
        sendAppBroadcast(intent);
    }

    public void notifyTodoCenterChange() {
        notifyMap.put(TODO_CENTER_CHANGE, true);
        // Passes true, so each call schedules its own pass instead of joining a pending one.
        runTask(DEFAULT_NOTIFY_TIME, true);
    }

    public void notifyTodoCenterStateChange() {
        notifyMap.put(TODO_CENTER_STATE_CHANGE, true);
        runTask(DEFAULT_NOTIFY_TIME, true);
    }

    public void notifyCombineMessage() {
        notifyMap.put(COMBINE_MESSAGE, true);
        runTask(DEFAULT_NOTIFY_TIME, true);
    }

    public void notifyMessage() {
        notifyMap.put(MESSAGE_CHANGE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyHistoryMessage() {
        notifyMap.put(HISTORY_MESSAGE_UPDATE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyMessageInsert(YYMessage ecMessage) {
        // The coalesced MESSAGE_CHANGE is queued even when the message is null; only the immediate
        // MESSAGE_ADD is skipped.
        notifyMessage();
        if (ecMessage == null) {
            return;
        }
        Intent intent = new Intent(MESSAGE_ADD);
        String chatId;
        // direction 1: the chat is identified by the receiver, otherwise by the sender
        if (ecMessage.getDirection().intValue() == 1) {
            chatId = JUMPHelper.getBareId(ecMessage.getToId());
        } else {
            chatId = JUMPHelper.getBareId(ecMessage.getFromId());
        }
        // The message is stored under the chat id as its extra key. The same id goes under
        // group_chat_id so a receiver can find that key.
        intent.putExtra(chatId, ecMessage);
        intent.putExtra("group_chat_id", chatId);
        sendAppBroadcast(intent);
    }

    public void notifySilenceInit() {
        notifyMap.put(SILENCE_MODE_INIT, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyMultiNoPush() {
        notifyMap.put(MULTI_NO_PUSH, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyMucMessageStateChange() {
        notifyMap.put(MUC_MESSAGE_STATE_CHANGE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyRecentChatChange() {
        notifyMap.put(RECENT_CHAT_CHANGE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyMessageUpdate() {
        notifyMessage();
        // The immediate MESSAGE_UPDATE carries no data, while MESSAGE_CHANGE follows after the
        // timer delay.
        sendAppBroadcast(new Intent(MESSAGE_UPDATE));
    }

    public void notifyFile() {
        notifyMap.put(FILE_CHANGE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyMember(String mucid) {
        // Only the latest mucid survives: notifyMember("a") then notifyMember("b") within the
        // window yields one MEMBER_CHANGE carrying "b".
        paramNotifyMap.put(MEMBER_CHANGE, mucid);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyMemberInsert(String mucId) {
        // Queues MEMBER_ADD with the id, and MEMBER_CHANGE through notifyMember, so both go out on
        // the same pass.
        paramNotifyMap.put(MEMBER_ADD, mucId);
        notifyMember(mucId);
    }

    public void notifyMemberDel(String mucId) {
        paramNotifyMap.put(MEMBER_DEL, mucId);
        notifyMember(mucId);
    }

    public void notifyChatGroup(String id) {
        // Uses paramNotifyMap, unlike the no-argument overload, which flags the same action in
        // notifyMap. Calling both before a pass sends CHAT_GROUP_CHANGE twice, once bare and once
        // with the id.
        paramNotifyMap.put(CHAT_GROUP_CHANGE, id);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyChatGroup() {
        notifyMap.put(CHAT_GROUP_CHANGE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyChatGroup(YYChatGroup ecChatGroup) {
        notifyChatGroup();
        // The group object is sent right away on its own action, alongside the delayed bare
        // CHAT_GROUP_CHANGE.
        Intent intent = new Intent(CHAT_GROUP_CHANGE_WITH_DATA);
        intent.putExtra("chatgroup", ecChatGroup);
        sendAppBroadcast(intent);
    }

    public void notifyRoster() {
        notifyMap.put(ROSTER_CHANGE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyRotserDel(List<String> userIdList) {
        notifyRoster();
        Intent intent = new Intent(ROSTER_DEL);
        // The list is cast to Serializable, so it must be a Serializable implementation such as
        // ArrayList.
        intent.putExtra("userId", (Serializable) userIdList);
        sendAppBroadcast(intent);
    }

    public void notifyUser() {
        notifyMap.put(USER_CHANGE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyChatExtra() {
        notifyMap.put(CHAT_EXTRA_CHANGE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyChatGroupExtra() {
        notifyMap.put(CHAT_GROUP_EXTRA_CHANGE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyPubAccounts() {
        notifyMap.put(PUB_ACCOUNT_CHANGE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public static void sendBroadcast(String intentAction) {
        Intent intent = new Intent();
        intent.setAction(intentAction);
        sendAppBroadcast(intent);
    }

    public static void sendBroadcast(String intentAction, Serializable obj) {
        Intent intent = new Intent(intentAction);
        // The payload's extra key is the action string itself, so receivers read it with
        // getSerializableExtra(action).
        intent.putExtra(intentAction, obj);
        sendAppBroadcast(intent);
    }

    private static void sendAppBroadcast(Intent intent) {
        Context context = YYIMChat.getInstance().getAppContext();
        // setPackage limits delivery to receivers in this app's own package. The context comes
        // from YYIMChat and is null until init has run.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
