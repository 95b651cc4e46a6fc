/*
 * Coalesces database-change notifications into delayed Android broadcasts sent from the app
 * context of YYIMChat. Callers such as notifyUser set a pending flag in a shared static map and
 * start a one-shot task on a daemon Timer; while a task is pending, further calls only set flags,
 * so several updates within the delay yield one broadcast. When the task fires it clears
 * isRunning, then sends each flagged action and each queued parameter broadcast.
 */
package com.lantano.chat.control;

import android.content.Intent;

import com.lantano.sns.im.core.YYIMChat;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 持久层通知修改
 */

public class YZDBNotifier {

    private static YZDBNotifier instance = new YZDBNotifier();

    private static ConcurrentHashMap<String, Boolean> notifyMap = new ConcurrentHashMap<String, Boolean>();

    private static ConcurrentHashMap<String, Serializable> notifyParamMap = new ConcurrentHashMap<String,
            Serializable>();

    private static int DEFAULT_NOTIFY_TIME = 500;

    private static int DEFAULT_USER_NOTIFY_TIME = 500;

    /**
     * Countdown for USER_UPDATE, lowered by DEFAULT_NOTIFY_TIME on each check and restored once it
     * reaches zero or below.
     */
    private static int userDefaultTime = DEFAULT_USER_NOTIFY_TIME;

    public static String USER_UPDATE = "com.lantano.app.provider.user";

    public static String BLOCK_USER_UPDATE = "com.lantano.app.provider.user.block";

    public static synchronized YZDBNotifier getInstance() {
        return instance;
    }

    private Timer timer = new Timer(true);

    private volatile boolean isRunning = false;

    private YZDBNotifier() {

    }

    /**
     * 判断是否需要通知
     *
     * @param notifyAction
     * @return
     */
    private boolean shouldNotify(String notifyAction) {
        boolean allow = true;
        // Only USER_UPDATE is throttled; other actions always pass. With both defaults at 500, the
        // first check gives 500 - 500 = 0, so the broadcast goes out at once and the counter
        // resets to 500; a larger user time would instead force another delayed task and defer.
        if (notifyAction.equals(YZDBNotifier.USER_UPDATE)) {
            userDefaultTime = userDefaultTime - DEFAULT_NOTIFY_TIME;
            if (userDefaultTime > 0) {
                runTask(userDefaultTime, true);
                allow = false;
            } else {
                resetNotifyTime(notifyAction);
                allow = true;
            }
        }
        return allow;
    }

    /**
     * 重置通知时间
     *
     * @param action
     */
    private static void resetNotifyTime(String action) {
        if (action.equals(YZDBNotifier.USER_UPDATE)) {
            userDefaultTime = DEFAULT_USER_NOTIFY_TIME;
        }
    }

    /**
     * 开启通知任务
     *
     * @param time
     * @param force
     */
    private void runTask(int time, boolean force) {
        // force bypasses the isRunning guard, so shouldNotify can schedule a follow-up task from
        // inside a running one.
        if (force || !isRunning) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // Cleared first so that notify calls made while broadcasts are being sent
                    // start a new task.
                    isRunning = false;

                    for (String key : notifyMap.keySet()) {
                        if (notifyMap.get(key) && shouldNotify(key)) {
                            notifyMap.put(key, false);
                            sendBroadcast(key);
                        }
                    }

                    for (String key : notifyParamMap.keySet()) {
                        if (shouldNotify(key)) {
                            // remove returns and drops the queued value, so each parameter is sent
                            // once.
                            Serializable value = notifyParamMap.remove(key);
                            sendBroadcast(key, value);
                        }
                    }

                }
            }, time);
            isRunning = true;
        }
    }

    /**
     * 发送消息广播
     *
     * @param action
     */
    public static void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
    }

    public static void sendBroadcast(String action, Serializable data) {
        Intent intent = new Intent(action);
        // The payload is stored under an extra whose key is the action string itself.
        intent.putExtra(action, data);
        YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
    }

    /**
     * 发送个人信息更新广播
     */
    public void notifyUser() {
        notifyMap.put(YZDBNotifier.USER_UPDATE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }

    public void notifyBlockUser() {
        notifyMap.put(YZDBNotifier.BLOCK_USER_UPDATE, true);
        runTask(DEFAULT_NOTIFY_TIME, false);
    }
}
