/*
 * Tracks, for each conversation partner, the highest session version received without gaps, so
 * that missing messages show up. Each pushed message is handled on a shared thread pool. The
 * stored version comes from YZIMSettings, and versions that arrive after a gap wait in a sorted
 * list for that partner. When the next missing version arrives, the list is drained as far as it
 * stays consecutive, and the new high mark is saved.
 */
package com.lantano.sns.im.core.handler.message;

import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息版本号检查，通过版本号共同检查来尽量来保证消息不丢失
 */
public class MessageVersionManager {

    public static final MessageVersionManager instance = new MessageVersionManager();
    // 版本号顺序check
    private Map<String, ArrayList<Long>> messageVersionArrayMap = new HashMap<String, ArrayList<Long>>();

    private MessageVersionManager() {
    }

    public static MessageVersionManager getInstance() {
        return instance;
    }

    public void pushMessageAndCheckVersion(final YYMessage message) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String oppositeId;
                    // Direction 0 uses the sender as the key and any other direction uses the
                    // receiver, so both sides of a conversation share one entry.
                    if (message.getDirection().equals(0)) {
                        oppositeId = message.getFromId();
                    } else {
                        oppositeId = message.getToId();
                    }
                    long oldVersion = YZIMSettings.getInstance().getChatVersion(oppositeId);
                    ArrayList<Long> list = messageVersionArrayMap.get(oppositeId);
                    if (list == null) {
                        list = new ArrayList<Long>();
                    }
                    // With no stored version yet (0 or less), the message's version becomes the
                    // starting point and the waiting list is left as it is.
                    if (oldVersion <= 0) {
                        YZIMSettings.getInstance()
                                .setChatVersion(oppositeId, message.getSessionVersion());
                        YYIMLogger.d("processMessageVersion",
                                "old version = 0 , version:" + message.getSessionVersion());
                    } else if (message.getSessionVersion() <= oldVersion) {
                        while (list.size() > 0 && list.get(0) < oldVersion) {
                            list.remove(0);
                        }
                    } else if (message.getSessionVersion() - oldVersion == 1) {
                        // 代表只缺失1条版本号
                        long latestVersion = message.getSessionVersion();
                        // Example: stored 5, waiting [7, 8, 10], incoming 6. Versions 7 and 8
                        // follow on and are removed, 10 leaves a gap, so 8 is saved and [10] keeps
                        // waiting.
                        while (list.size() > 0) {
                            long nextVersion = list.get(0);
                            // 一直check到只缺少1条版本号
                            if (nextVersion - latestVersion > 1) {
                                YZIMSettings.getInstance()
                                        .setChatVersion(oppositeId, latestVersion);
                                YYIMLogger.d("processMessageVersion", "version:" + latestVersion);
                                break;
                            } else {
                                list.remove(0);
                                latestVersion = nextVersion;
                            }
                        }
                        // 缓存中的版本号已全部连续
                        if (list.isEmpty()) {
                            // If every waiting version followed on, or the list was empty to begin
                            // with, the last consecutive version becomes the stored one.
                            YZIMSettings.getInstance()
                                    .setChatVersion(oppositeId, latestVersion);
                            YYIMLogger.d("processMessageVersion", "version:" + latestVersion);
                        }
                    } else {
                        // A version more than one ahead waits here, and the list is re-sorted so
                        // the next drain starts from the smallest.
                        list.add(message.getSessionVersion());
                        Collections.sort(list, new Comparator<Long>() {
                            @Override
                            public int compare(Long lhs, Long rhs) {
                                return (lhs < rhs) ? -1 : 1;
                            }
                        });
                    }
                    // The list is stored even when new or emptied, so the next message for this
                    // partner finds it.
                    messageVersionArrayMap.put(oppositeId, list);
                } catch (Exception e) {
                }
            }
        });

    }

}
