/*
 * Keeps a user's chat data in step with the IM server over HTTP and feeds the fetched messages
 * into the local database and the message handler. Most requests first get a token from the
 * session manager. They then fill a URL template from the settings with the enterprise key, app
 * key and user id, and report back through a YYIMCallBack with a numeric error code. Recent-chat
 * loading runs from loadRecentChat into processDigest, which writes recent chats inside a database
 * transaction. For incremental loads it calls processChatVersion for each conversation, and that
 * method fetches missing history through the blocking syncMessageHistoryMessage and replays it via
 * buildAbsMessagePacket. State shared across calls lives in the settings: per-chat versions, the
 * per-user digest timestamp and the per-user need-digest flag.
 */
package com.lantano.sns.im.core.offer;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantano.sns.im.config.CommonConstants;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.YYIMChat;
import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.core.handler.message.MessageBuild;
import com.lantano.sns.im.core.handler.message.MessageHandler;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYRecentChat;
import com.lantano.sns.im.entity.message.YYDocViewEntity;
import com.lantano.sns.im.entity.message.YYMessageDigest;
import com.lantano.sns.im.entity.message.YYMessageHistroy;
import com.lantano.sns.im.entity.pubaccount.YYPubAccountInfo;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.Response;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.callback.StringCallback;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.listener.YYIMSimpleCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.UrlHelper;
import com.yonyou.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageCarbonPacket;
import com.yonyou.uap.sns.protocol.packet.message.MessagePacket;
import com.yonyou.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.yonyou.uap.sns.protocol.packet.message.PubAccountMessagePacket;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageOffer extends PacketOffer {

    /**
     * Log tag passed to YYIMLogger by the request error handlers.
     */
    public static final String TAG = MessageOffer.class.getSimpleName();
    /**
     * Largest version gap that processChatVersion fills message by message; a gap of this size or
     * more takes the truncating branch.
     */
    private static final int GET_HISTORY_MESSAGE_MAX_NUM = 500;
    /**
     * Eagerly created singleton, so every caller shares the one instance returned by getInstance.
     */
    private static MessageOffer instance = new MessageOffer();

    public static MessageOffer getInstance() {
        return instance;
    }

    /**
     * Private so that the static instance above is the only object of this class.
     */
    private MessageOffer() {
    }

    /**
     * Chooses between a full digest load and an incremental one, using the per-user flag in the
     * settings. The full load runs only while that flag is set, and it clears the flag on success,
     * so later calls take the incremental branch starting from the stored timestamp.
     */
    public void loadRecentChat() {
        if (YZIMSettings.getInstance().getUserNeedLoadDigest(YYIMSessionManager.getInstance()
                .getUserId())) {
            // Passing -1 for both start date and size means neither parameter is sent, because
            // loadRecentChat only adds values greater than zero, so the server returns its default
            // digest.
            loadRecentChat(-1, -1, new YYIMSimpleCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    YYMessageDigest yyMessageDigest = JSON.parseObject(response,
                            YYMessageDigest.class);
                    // The full load writes versions without fetching history (isLoadMessage
                    // false), so every conversation's stored version is set straight to the
                    // server's session version.
                    processDigest(yyMessageDigest, false);
                    // These settings are changed only after processDigest returns. processDigest
                    // runs its work through executeTransactionSync, so if parsing or processing
                    // throws, the flag stays set and the next call retries the full load.
                    YZIMSettings.getInstance().setInitChatVersion(true);
                    YZIMSettings.getInstance().setUserNeedLoadDigest(YYIMSessionManager.getInstance()
                            .getUserId(), false);

                    YYIMLogger.d("loadRecentChat", "version:" + yyMessageDigest.getPersonalVersion
                            ());
                }
            });
        } else {
            // Incremental load starting from the digest timestamp that processDigest saved for
            // this user on an earlier run.
            loadRecentChat(YZIMSettings.getInstance().getUserLoadRecentChatTs(
                    YYIMSessionManager.getInstance().getUserId()
            ), -1, new YYIMSimpleCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    YYMessageDigest yyMessageDigest = JSON.parseObject(response,
                            YYMessageDigest.class);
                    // An empty incremental digest returns here without calling processDigest, so
                    // neither the start nor the end data-collection broadcast is sent.
                    if (yyMessageDigest.getList() == null || yyMessageDigest.getList().size() <= 0) {
                        return;
                    }
                    // With isLoadMessage true, each conversation has its missing history fetched
                    // and replayed, and the start/end data-collection broadcasts surround the
                    // work.
                    processDigest(yyMessageDigest, true);
                }
            });
        }
    }

    /**
     * 获取消息摘要
     */
    void loadMessageDigest(final YYIMCallBack<YYMessageDigest> yyimCallBack) {

        // The token comes first; a token failure is passed to the caller with its own code and
        // message, and no HTTP request is made.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String token) {
                final String appkey = YZIMSettings.getInstance().getAppKey();
                final String etpkey = YZIMSettings.getInstance().getEtpKey();
                String messageDigestUrl = YZIMSettings.getInstance().getMessageDigestUrl();
                // The digest URL template takes, in order, the enterprise key, the app key and the
                // current user id.
                String url = String.format(messageDigestUrl,
                        etpkey,
                        appkey,
                        YYIMSessionManager.getInstance().getUserId()
                );
                BaseBuilder builder = YZHttpClient.get().url(url);
                builder.addParams("token", token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, e);
                        // A transport error becomes code 1011. The exception's message is used if
                        // it has one; otherwise a fixed Chinese text is sent.
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(
                                    1011,
                                    TextUtils.isEmpty(e.getMessage()) ? "获取消息摘要错误" :
                                            e.getMessage()
                            );
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            // The body is parsed into a YYMessageDigest here, on the callback,
                            // instead of the raw string being handed back as loadRecentChat does.
                            yyimCallBack.onSuccess(JSON.parseObject(response, YYMessageDigest
                                    .class));
                        }
                    }
                }, true);
            }

            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });

    }

    /**
     * 加载消息摘要
     */
    void loadRecentChat(final long startDate, final int size, final YYIMCallBack<String>
            yyimCallBack) {

        // Like loadMessageDigest, but the raw response string goes back to the caller, who parses
        // it; the public loadRecentChat does this with JSON.parseObject.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String token) {
                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String loadRecentChatUrl = YZIMSettings.getInstance().getLoadRecentChatUrl();
                // The template takes the enterprise key, the app key and the user id, in that
                // order.
                String url = String.format(loadRecentChatUrl, etpKey, appKey, userId);
                BaseBuilder builder = YZHttpClient.get().url(url);
                builder.addParams("token", token);
                // 获取起始时间的消息摘要
                if (startDate > 0) {
                    // Only positive start dates are sent; for example, -1 or 0 leaves the
                    // parameter off entirely.
                    builder.addParams("startDate", String.valueOf(startDate));
                }
                // Size follows the same rule: any value of zero or below leaves the server to
                // choose the page size.
                if (size > 0)
                    builder.addParams("size", String.valueOf(size));
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "loadRecentChat", e);
                        if (yyimCallBack != null) {
                            // Transport failures are reported as code 1017, using the exception
                            // message or a fixed Chinese fallback.
                            yyimCallBack.onError(
                                    1017,
                                    TextUtils.isEmpty(e.getMessage()) ? "加载消息摘要失败" : e
                                            .getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(response);
                        }
                    }
                }, true);
            }

            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });

    }

    /**
     * Runs on the pool thread and compares the caller's version with the session version stored on
     * the local recent-chat row. The two values go to processChatVersion in that order, with
     * islastMessage false, so no end-of-collection broadcast is sent.
     */
    public void checkChatVersion(final String chatGroupId, final String chatType, final long
            sessionVersion,
                                 final YYIMCallBack<YYMessageHistroy> yyimCallBack) {

        getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Reading the database here is why the whole body is handed to the pool.
                YYRecentChat recentChat = YZIMDBManager.recent().queryRecentChat(chatGroupId);
                if (recentChat != null) {
                    processChatVersion(chatGroupId, chatType, sessionVersion,
                            recentChat.getSessionVersion(), false, yyimCallBack);
                    return;
                }
                // With no recent-chat row there is nothing to compare against, so the caller gets
                // error -1 with an empty message.
                if (yyimCallBack != null) {
                    yyimCallBack.onError(-1, "");
                }
            }
        });
    }

    /**
     * Brings one conversation up to date when its first version is positive and lower than the
     * second. It fetches the missing messages, replays them through MessageHandler, marks messages
     * as read up to the contact's read version, and stores the second version as the chat's new
     * version. In every outcome except an abort for a lost connection manager, it calls
     * notifyLoadOfflineMessageEnd with islastMessage.
     */
    private void processChatVersion(final String chatGroupId, final String type,
                                    final long localVersion,
                                    final long sessionVersion, final boolean islastMessage,
                                    final YYIMCallBack<YYMessageHistroy> yyimCallBack) {

        // A first version of 0 or below, or one not lower than the second, skips the fetch; for
        // example, 120 against 120 goes to the else branch.
        if (localVersion > 0 && localVersion < sessionVersion) {
            if (yyimCallBack != null) {
                yyimCallBack.onProgress(0, "");
            }
            int histroyMessageNum;
            // The gap decides how many messages to request. For example, 100 and 130 give a gap of
            // 30, so 30 messages are fetched. 100 and 700 give 600, which is at least 500, so the
            // local chat is deleted and only 15 are requested.
            long tempSessionVersion = sessionVersion - localVersion;
            // 差距过大时清空本地记录，只拉取最近的 15 条
            if (tempSessionVersion < GET_HISTORY_MESSAGE_MAX_NUM) {
                histroyMessageNum = (int) tempSessionVersion;
            } else {
                YZIMDBManager.chat().deleteChatById(chatGroupId);
                histroyMessageNum = 15;
            }
            // This call blocks. The versions bound the server query, and the request starts at
            // offset 0 with a page size equal to the computed count.
            syncMessageHistoryMessage(chatGroupId, type, localVersion, sessionVersion, 0,
                    histroyMessageNum, new
                            YYIMSimpleCallBack<YYMessageHistroy>() {
                                @Override
                                public void onSuccess(YYMessageHistroy yyMessageHistroy) {
                                    // If the connection manager is no longer initialised when the
                                    // response arrives, nothing is replayed. The end notification
                                    // is still sent so the collecting state can finish.
                                    if (!JUMPManager.isInited()) {
                                        notifyLoadOfflineMessageEnd(islastMessage);
                                        return;
                                    }
                                    if (yyMessageHistroy != null && yyMessageHistroy.getList() !=
                                            null) {
                                        for (YYMessageHistroy.MessageHistoryItem item :
                                                yyMessageHistroy.getList()) {

                                            AbstractMessagePacket packet;
                                            packet = buildAbsMessagePacket(type, item);
                                            // The three false flags are passed unchanged for every
                                            // fetched item; getMessageHistoryMessage passes true
                                            // as the second flag.
                                            MessageHandler.getInstance().processMessage(packet,
                                                    false, false,
                                                    false);
                                            // Stops replaying in the middle of the list once the
                                            // manager is torn down; the read update and version
                                            // save below are skipped too.
                                            if (!JUMPManager.isInited()) {
                                                return;
                                            }
                                        }
                                    }
                                    // The contact's read version from the response marks local
                                    // messages in this chat as read. A failure is only logged, so
                                    // it does not block the version update.
                                    if (yyMessageHistroy != null) {
                                        try {
                                            YZIMDBManager.message().updateMessageReaded(chatGroupId,
                                                    yyMessageHistroy
                                                            .getContactReadVersion());

                                        } catch (Exception e) {
                                            YYIMLogger.d("processChatVersion " +
                                                    "processContactReadedMessage", e);
                                        }
                                    }
                                    if (!JUMPManager.isInited()) {
                                        return;
                                    }

                                    // Storing the second version here means the next comparison
                                    // for this chat starts from it, so the same range is not
                                    // fetched again.
                                    YZIMSettings.getInstance().setChatVersion(chatGroupId,
                                            sessionVersion);
                                    notifyLoadOfflineMessageEnd(islastMessage);
                                    if (yyimCallBack != null) {
                                        yyimCallBack.onSuccess(yyMessageHistroy);
                                    }

                                }

                                // Any fetch failure still closes out the collection phase for the
                                // last item, and the caller gets a fixed -1 instead of the
                                // original code.
                                @Override
                                public void onError(int code, String message) {
                                    notifyLoadOfflineMessageEnd(islastMessage);
                                    if (yyimCallBack != null) {
                                        yyimCallBack.onError(-1, "");
                                    }
                                }
                            });
        } else {
            // Nothing to fetch: the caller gets success with a null history, which callers must
            // expect.
            notifyLoadOfflineMessageEnd(islastMessage);
            if (yyimCallBack != null) {
                yyimCallBack.onSuccess(null);
            }
        }
    }

    /**
     * Applies a server digest of recent conversations inside one synchronous database transaction.
     * For each item it removes, skips or rebuilds the conversation's last message, updates read
     * state and versions, and inserts or updates the recent-chat row. Afterwards it saves the
     * digest timestamp so the next incremental load starts there. isLoadMessage selects between
     * fetching history per chat and simply adopting the server versions.
     */
    private void processDigest(final YYMessageDigest yyMessageDigest, final boolean
            isLoadMessage) {
        // The runnable runs synchronously, so the caller continues only after the whole list has
        // been processed.
        YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {
            @Override
            public void run() {
                // 服务器返回的消息摘要
                if (yyMessageDigest.getList() != null && yyMessageDigest.getList().size() > 0) {
                    // Decides whether listeners are told about recent-chat changes once the loop
                    // ends; it is set from insertOrUpdataRecentChat.
                    boolean needUpdate = false;
                    // The user id is captured before the loop so the timestamp is saved only if
                    // the same user is still logged in afterwards.
                    String userId = YYIMSessionManager.getInstance().getUserId();
                    // The start broadcast and the collectDataStart state are sent once, before any
                    // item; they pair with the end signal sent for the last item.
                    if (isLoadMessage) {
                        YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent
                                (CommonConstants.JUMP_LOADDATA_START));
                        JUMPManager.getInstance().setState(JUMPManager.ConnectState
                                .collectDataStart);

                    }
                    for (YYMessageDigest.MessageItem item : yyMessageDigest.getList()) {
                        // An item counts as last when it equals the list's final element. Only in
                        // that case do the calls below send the end broadcast.
                        boolean islastMessage = false;
                        if (isLoadMessage && item.equals(yyMessageDigest.getList().get
                                (yyMessageDigest.getList().size() - 1))) {
                            islastMessage = true;
                        }

                        // A server state of "remove" deletes the local chat for the item's bare
                        // jid; no recent-chat row is written for it.
                        if (!TextUtils.isEmpty(item.getState()) && item.getState().equals("remove")) {
                            YZIMDBManager.chat().deleteChatById(JUMPHelper.getBareId(item.getJid()));
                            notifyLoadOfflineMessageEnd(islastMessage);
                            continue;
                        }

                        // Items without a last message have nothing to build, but they still go
                        // through the end-notification check so a last item closes the phase.
                        if (TextUtils.isEmpty(item.getLastMessage())) {
                            notifyLoadOfflineMessageEnd(islastMessage);
                            continue;
                        }
                        final YYMessageHistroy.MessageHistoryItem messageHistoryItem =
                                JSON.parseObject(
                                        item.getLastMessage(), YYMessageHistroy
                                                .MessageHistoryItem.class);
                        if (messageHistoryItem != null) {
                            String chat_type;
                            // The chat type comes from the jid: group jids map to groupchat,
                            // public-account jids to pubaccountchat, and everything else to chat.
                            // These are the strings that buildAbsMessagePacket and
                            // syncMessageHistoryMessage branch on.
                            if (JUMPHelper.isGroupChat(item.getJid())) {
                                chat_type = "groupchat";
                            } else if (JUMPHelper.isPubAccountJid(item.getJid())) {
                                chat_type = "pubaccountchat";
                            } else {
                                chat_type = "chat";
                            }

                            AbstractMessagePacket packet = buildAbsMessagePacket(chat_type,
                                    messageHistoryItem);

                            // The message is marked read when the item's read version has reached
                            // the message's session version; for example, read version 42 against
                            // session version 42 gives read, and 41 gives unread.
                            YYMessage message = new MessageBuild().setReaded(item
                                    .getReadedVersion() >= messageHistoryItem.getSessionVersion())
                                    .build(packet).getMessage();
                            // Incremental path: history is fetched from the locally stored chat
                            // version up to the item's session version. Whatever the outcome, the
                            // callback marks messages read up to the contact's read version for
                            // this bare jid.
                            if (isLoadMessage) {
                                long version = YZIMSettings.getInstance().getChatVersion
                                        (message.getChatGroupId());
                                processChatVersion(message.getChatGroupId(), message.getChat_type(),
                                        version, item.getSessionVersion(), islastMessage, new YYIMSimpleCallBack<YYMessageHistroy>() {
                                            @Override
                                            public void onError(int code, String message) {
                                                YZIMDBManager.message().updateMessageReaded(JUMPHelper.getBareId(item.getJid()), item.getContactReadedVersion());
                                            }

                                            @Override
                                            public void onSuccess(YYMessageHistroy response) {
                                                YZIMDBManager.message().updateMessageReaded(JUMPHelper.getBareId(item.getJid()), item.getContactReadedVersion());
                                            }
                                        });
                            } else {
                                // Full-load path: the server's session version is adopted as the
                                // chat version directly, so no history is fetched for this chat.
                                YZIMSettings.getInstance().setChatVersion(message
                                        .getChatGroupId(), item.getSessionVersion());
                            }
                            // The rebuilt last message is written with the item's read and session
                            // versions, and the result feeds needUpdate.
                            needUpdate = YZIMDBManager.recent()
                                    .insertOrUpdataRecentChat(message, item.getReadedVersion(), item.getSessionVersion());
                            // If the connection manager has been torn down, the rest of the list
                            // is abandoned. The timestamp is not saved either, so the next
                            // incremental load repeats this range.
                            if (!JUMPManager.isInited()) {
                                return;
                            }

                        } else {
                            notifyLoadOfflineMessageEnd(islastMessage);
                        }

                    }
                    // Recent-chat listeners are notified once after the loop instead of once per
                    // item.
                    if (needUpdate) {
                        YYIMDBNotifier.getInstance().notifyRecentChatChange();
                    }
                    // The digest timestamp is saved only if the manager is still initialised and
                    // the logged-in user has not changed since processing began. This stops one
                    // account's timestamp from being saved under another account.
                    if (JUMPManager.isInited() && userId.equals(YYIMSessionManager.getInstance().getUserId())) {
                        YZIMSettings.getInstance().setUserLoadRecentChatTs(YYIMSessionManager.getInstance().getUserId(),
                                yyMessageDigest.getTs());
                    }
                }
            }
        });
    }

    /**
     * Ends the data-collection phase by sending the end broadcast and setting the collectDataEnd
     * state, but only for the item marked last. Each per-item branch calls this so the phase
     * closes whichever way the last item is handled.
     */
    private void notifyLoadOfflineMessageEnd(boolean islastMessage) {
        if (islastMessage) {
            YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants
                    .JUMP_LOADDATA_END));
            JUMPManager.getInstance().setState(JUMPManager.ConnectState.collectDataEnd);
        }
    }

    /**
     * Fetches a page of history for one conversation and calls the callback on the current thread
     * before returning, because the request runs synchronously. Callers therefore invoke it from a
     * background thread. The version range and the start/size paging go to the server, and the
     * parsed YYMessageHistroy is tagged with the chat type.
     */
    void syncMessageHistoryMessage(final String id, final String chatType, final long
            startVersion, final long endVersion,
                                   final int start, final int size, final YYIMCallBack<YYMessageHistroy> yyimCallBack) {
        String appKey = YZIMSettings.getInstance().getAppKey();
        String etpKey = YZIMSettings.getInstance().getEtpKey();
        String userId = YYIMSessionManager.getInstance().getUserId();
        String url;
        // The chat type picks the URL template: pubaccountchat and groupchat have their own
        // templates, and any other value uses the user-to-user one. All three take the same six
        // arguments in the same order.
        if (chatType.equals("pubaccountchat")) {
            url = String.format(YZIMSettings.getInstance().getPubAccountMessageHistoryUrl(),
                    etpKey, appKey, userId, id, startVersion, endVersion);
        } else if (chatType.equals("groupchat")) {
            url = String.format(YZIMSettings.getInstance().getChatGroupMessageHistoryUrl(),
                    etpKey, appKey, userId, id, startVersion, endVersion);
        } else {
            url = String.format(YZIMSettings.getInstance().getUserMessageHistoryUrl(),
                    etpKey, appKey, userId, id, startVersion, endVersion);
        }
        BaseBuilder builder;
        builder = YZHttpClient.get()
                .url(url);
        // Unlike the other requests here, this one gets its token from the stored "TOKEN"
        // preference and sends it in an Authorization header rather than calling getToken. A
        // missing preference sends an empty header value.
        builder.addHeader("Authorization", YZPreferenceConfig.getInstance()
                .getString("TOKEN", ""))
                .addParams("start", String.valueOf(start))
                .addParams("size", String.valueOf(size));

        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Request request, Throwable e) {
                YYIMLogger.d(TAG, e);
                if (yyimCallBack != null) {
                    yyimCallBack.onError(
                            1014,
                            TextUtils.isEmpty(e.getMessage()) ? "获取群组历史消息失败" : e
                                    .getMessage()
                    );
                }
            }

            @Override
            public void onSuccess(String response) {
                // Any exception while parsing the body or setting the type is reported as error
                // 1014, so a body that cannot be parsed does not escape to the caller's thread.
                try {
                    YYMessageHistroy yyMessageHistroy = JSON.parseObject(response,
                            YYMessageHistroy.class);
                    yyMessageHistroy.setType(chatType);
                    if (yyimCallBack != null) {
                        yyimCallBack.onSuccess(yyMessageHistroy);
                    }
                } catch (Exception e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(
                                1014,
                                TextUtils.isEmpty(e.getMessage()) ? "获取群组历史消息失败" : e
                                        .getMessage()
                        );
                    }
                }
            }
        };
        // The request is executed synchronously and its response is converted by the callback's
        // own parser. The result is passed to onSuccess directly, which is what makes this method
        // blocking.
        try {
            callback.onSuccess(callback.parseNetworkResponse(builder.build().execute()));
        } catch (IOException e) {
            // An I/O failure goes to the same onError path with a null request, giving code 1014.
            callback.onError(null, e);
        }
    }

    /**
     * Public, asynchronous history query. On a pool thread it fetches a page and replays each item
     * through MessageHandler with the second flag true. It collects the resulting messages with
     * their user and, when present, chat group attached, updates read state, and returns the list.
     */
    public void getMessageHistoryMessage(final String id, final String type, final long
            startVersion, final long endVersion, final int start, final int size,
                                         final YYIMCallBack<List<YYMessage>> yyimCallBack) {
        getPool().execute(new Runnable() {
            @Override
            public void run() {
                syncMessageHistoryMessage(id, type, startVersion, endVersion, start, size, new
                        YYIMSimpleCallBack<YYMessageHistroy>() {
                            @Override
                            public void onSuccess(YYMessageHistroy yyMessageHistroy) {
                                // A non-null list is always returned on success; an empty history
                                // gives an empty list.
                                List<YYMessage> messageList = new ArrayList<>();
                                if (yyMessageHistroy != null && yyMessageHistroy.getList() !=
                                        null) {
                                    for (YYMessageHistroy.MessageHistoryItem item :
                                            yyMessageHistroy.getList()) {
                                        AbstractMessagePacket packet = buildAbsMessagePacket
                                                (type, item);
                                        YYMessage message = MessageHandler.getInstance()
                                                .processMessage(packet, false, true, false);
                                        // Items that MessageHandler returns as null are left out
                                        // of the returned list.
                                        if (message != null) {
                                            // The user looked up by the message's opposite party
                                            // id is attached so callers can show sender details
                                            // without another query.
                                            message.setUser(YZIMDBManager.user().queryUser(message.getOppoId()
                                            ));
                                            // For messages of type 256, the chat group whose id is
                                            // stored in the content's extend field is looked up
                                            // and attached.
                                            if (message.getType().equals(256)) {
                                                message.setYyChatGroup(YZIMDBManager.chatGroup
                                                        ()
                                                        .queryChatGroupById(message
                                                                .getChatContent()
                                                                .getExtend()));
                                            }
                                            messageList.add(message);
                                        }
                                    }
                                }
                                // Read state is updated from the contact's read version; a failure
                                // is logged and does not affect the result.
                                if (yyMessageHistroy != null) {
                                    try {
                                        YZIMDBManager.message().updateMessageReaded(id,
                                                yyMessageHistroy.getContactReadVersion());

                                    } catch (Exception e) {
                                        YYIMLogger.d("getMessageHistoryMessage " +
                                                "processContactReadedMessage", e);
                                    }
                                }
                                if (yyimCallBack != null) {
                                    yyimCallBack.onSuccess(messageList);
                                }
                                // Listeners get the history-message notification only after the
                                // caller's callback has run.
                                YYIMDBNotifier.getInstance().notifyHistoryMessage();
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(code, message);
                                }
                            }
                        });
            }
        });

    }

    /**
     * Turns one history item into the protocol packet type for the given chat type, copying the
     * packet id, the parties, the content, the timestamp, the session version and the content
     * type. One-to-one items sent by the current user come back wrapped in a MessageCarbonPacket
     * instead of a plain MessagePacket.
     */
    private AbstractMessagePacket buildAbsMessagePacket(String type,
                                                        YYMessageHistroy.MessageHistoryItem item) {
        AbstractMessagePacket packet;
        if (type.equals("groupchat")) {
            // For group chat the sender field is built as the room id, a slash and the sender; for
            // example, room1 and alice give room1/alice.
            packet = new MUCMessagePacket(
                    item.getPacketId(),
                    item.getMucid() + "/" + item.getSender(),
                    item.getReceiver(),
                    AbstractMessagePacket.ContentType.valueOf(item
                            .getContentType()),
                    item.getContent(), true, item
                    .getTs()
            );
            packet.setSessionVersion(item.getSessionVersion());
            packet.setContentType(item.getContentType());
        } else if (type
                .equals("pubaccountchat")) {
            packet = new PubAccountMessagePacket(
                    item.getPacketId(),
                    item.getSender(),
                    item.getReceiver(),
                    AbstractMessagePacket.ContentType.valueOf(item
                            .getContentType()),
                    item.getContent(), true, item
                    .getTs());
            packet.setSessionVersion(item.getSessionVersion());
            packet.setContentType(item.getContentType());
        } else {
            packet = new MessagePacket(
                    item.getPacketId(),
                    item.getSender(),
                    item.getReceiver(),
                    AbstractMessagePacket.ContentType.valueOf(item
                            .getContentType()),
                    item.getContent(), true, item
                    .getTs());
            packet.setSessionVersion(item.getSessionVersion());
            // The sender's bare id is compared with the current user id; on a match the packet is
            // wrapped and returned early, with session version and content type set on the
            // wrapper.
            if (JUMPHelper.getBareId(item.getSender()).equals
                    (YYIMSessionManager.getInstance()
                            .getUserId())) {
                MessageCarbonPacket messageCarbonPacket = new MessageCarbonPacket((MessagePacket)
                        packet);
                messageCarbonPacket.setSessionVersion(item.getSessionVersion());
                messageCarbonPacket.setContentType(item.getContentType());
                return messageCarbonPacket;
            }
            packet.setContentType(item.getContentType());
        }
        return packet;
    }

    /**
     * Sends a receipt for a received packet from the pool thread, and only when the packet asks
     * for receipts. The receipt carries the original packet id and goes to the packet's sender.
     */
    public void sendMessageReceiptsPacket(final AbstractMessagePacket packet) {
        getPool().execute(new Runnable() {
            @Override
            public void run() {
                if (packet.isReceipts()) {
                    MessageReceiptsPacket messageReceiptsPacket = new MessageReceiptsPacket
                            (packet.getId(), "", packet.getFrom(), null);
                    // A send failure, such as a missing connection, is only logged; the caller is
                    // not told.
                    try {
                        JUMPManager
                                .getInstance().getConnection().sendPacket(messageReceiptsPacket);
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, e);
                    }
                }
            }
        });
    }

    /**
     * Only groupchat uses the group revoke endpoint; every other chat type, public-account chats
     * included, goes to the one-to-one endpoint.
     */
    public void revokeMessage(String chatGroupId, String chatType, String pid, YYIMCallBack callBack) {
        if (chatType.equals("groupchat")) {
            revokeGroupMessage(chatGroupId, pid, callBack);
        } else {
            revokeMessage(chatGroupId, pid, callBack);
        }

    }

    /**
     * Revokes a group message with an HTTP PUT to the template filled with the enterprise key, the
     * app key and the packet id. The revoking user, the room id and the token are sent as
     * parameters. Success returns null to the callback, and failure returns 1015.
     */
    void revokeGroupMessage(final String chatGroupId, final String pid, final YYIMCallBack
            yyimCallBack) {

        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String token) {
                String etpkey = YZIMSettings.getInstance().getEtpKey();
                String appkey = YZIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String pathUrl = YZIMSettings.getInstance().getGroupMessageRevokeUrl();
                // The user id is not part of the path; it goes in the userid parameter below.
                String url = String.format(pathUrl, etpkey, appkey, pid);
                BaseBuilder builder = YZHttpClient.put().url(url);
                builder.addParams("userid", userId).addParams("mucid", chatGroupId).addParams("token",
                        token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "revokeGroupMessage", e);
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(
                                    1015,
                                    TextUtils.isEmpty(e.getMessage()) ? "群消息撤销失败" : e
                                            .getMessage()
                            );
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * One-to-one revoke: a PUT to the revoke template filled with the enterprise key, the app key
     * and the packet id. The current user is sent as fromuserid and the target as touserid. Errors
     * use the same 1015 code and message as the group version.
     */
    void revokeMessage(final String objectId, final String pid, final YYIMCallBack
            yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String token) {
                String etpkey = YZIMSettings.getInstance().getEtpKey();
                String appkey = YZIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String pathUrl = YZIMSettings.getInstance().getMessageRevokeUrl();
                String url = String.format(pathUrl, etpkey, appkey, pid);
                BaseBuilder builder = YZHttpClient.put().url(url);
                builder.addParams("fromuserid", userId).addParams("touserid", objectId).addParams
                        ("token", token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "revokeMessage", e);
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(
                                    1015,
                                    TextUtils.isEmpty(e.getMessage()) ? "群消息撤销失败" : e
                                            .getMessage()
                            );
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });

    }

    /**
     * Fetches one public account's details with the token as a query parameter. Success parses the
     * body into YYPubAccountInfo; a transport error gives code 7009, with an empty message when
     * the exception has none.
     */
    void getPubAccountInfo(final String pubaccountId, final YYIMCallBack<YYPubAccountInfo>
            yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String userId = YYIMSessionManager.getInstance().getUserId();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String appKey = YZIMSettings.getInstance().getAppKey();
                // The template takes the enterprise key, the app key, the public-account id and
                // then the user id.
                String url = String.format(YZIMSettings.getInstance().getPubaccountInfoUrl(),
                        etpKey, appKey, pubaccountId, userId);
                BaseBuilder builder = YZHttpClient.get().url(url);
                builder.addParams("token", token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "getPubAccountInfo", e);
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(
                                    7009,
                                    TextUtils.isEmpty(e.getMessage()) ? "" : e
                                            .getMessage());

                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(JSON.parseObject(response, YYPubAccountInfo
                                    .class));
                        }
                    }
                }, true);
            }

            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });

    }

    /**
     * Requests the details of several public accounts and passes the raw response string back to
     * the caller.
     */
    void loadPubaccountList(final List<String> pubIds, final YYIMCallBack<String>
            yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String token) {

                String userId = YYIMSessionManager.getInstance().getUserId();
                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String url = String.format(YZIMSettings.getInstance().getLoadPubaccountListUrl(),
                        etpKey, appKey, userId);

                Map<String, String> params = new HashMap<>();
                // The ids are joined into a single pubIds value by JUMPHelper, and the token is
                // added to the URL through UrlHelper instead of builder parameters.
                params.put("pubIds", JUMPHelper.toString(pubIds));
                params.put("token", token);
                url = UrlHelper.plusExtendUrlParam(url, params);
                YZHttpClient.get().
                        url(url).build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "loadPubaccountList", e);
                        if (yyimCallBack != null) {
                            // When a callback is present, a transport error sends the same request
                            // once more with a null callback, and then reports 7009 to the
                            // original callback. A failure of that second request calls nothing
                            // further because its callback is null.
                            loadPubaccountList(pubIds, null);
                            yyimCallBack.onError(
                                    7009,
                                    TextUtils.isEmpty(e.getMessage()) ? "获取公众号列表失败" : e
                                            .getMessage());

                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(response);
                        }

                    }
                }, true);
            }

            // A token failure is passed on to the callback without a retry.
            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });

    }

    /**
     * Asks the server for a document preview descriptor for an attachment and parses the body into
     * YYDocViewEntity; any transport error gives code -1.
     */
    void getDocView(final String attachId, final String fileName, final String fileext, final
    YYIMCallBack<YYDocViewEntity> yyimCallBack) {

        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String token) {

                String appKey = YZIMSettings.getInstance().getAppKey();
                String etpKey = YZIMSettings.getInstance().getEtpKey();
                String url = String.format(YZIMSettings.getInstance().getDocViewUrl(), etpKey,
                        appKey);
                BaseBuilder builder = YZHttpClient.get().url(url);
                // The attachment id is URL-encoded before being added as fileUrl, with the current
                // user id and the token alongside.
                builder.addParams("fileUrl", URLEncoder.encode(attachId)).addParams("userId",
                        YYIMSessionManager.getInstance().getUserId()).addParams("token", token);
                // File extension and file name are optional and are left off when null or empty.
                if (!TextUtils.isEmpty(fileext))
                    builder.addParams("fileext", fileext);
                if (!TextUtils.isEmpty(fileName))
                    builder.addParams("fileName", fileName);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "getDocView", e);
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(
                                    -1,
                                    TextUtils.isEmpty(e.getMessage()) ? "获取文档预览url 失败" : e
                                            .getMessage()
                            );

                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(JSON.parseObject(response, YYDocViewEntity
                                    .class));
                        }
                    }
                }, true);
            }

            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });

    }

    /**
     * Removes one conversation from the server's recent list with an HTTP DELETE. The local chat
     * is deleted only after the server reports success.
     */
    public void removeRecentChat(final String chatGroupId, final String chatGroupType, final
    YYIMCallBack yyimCallBack) {

        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String token) {
                String etpkey = YZIMSettings.getInstance().getEtpKey();
                String appkey = YZIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                // The chat type is mapped to the server's path segment: chat gives user, groupchat
                // gives room, and pubaccountchat gives pub. Null, empty or any other value also
                // gives user.
                String type = !TextUtils.isEmpty(chatGroupType) && chatGroupType.equals("chat") ? "user" :
                        !TextUtils.isEmpty(chatGroupType) && chatGroupType.equals("groupchat") ? "room" :
                                !TextUtils.isEmpty(chatGroupType) && chatGroupType.equals("pubaccountchat") ? "pub" : "user";
                String pathUrl = YZIMSettings.getInstance().getRemoveRecentChatUrl();
                String url = String.format(pathUrl, etpkey, appkey, userId, type, chatGroupId);
                BaseBuilder builder = YZHttpClient.delete().url(url);
                // The token goes in an Authorization header here rather than as a query parameter.
                builder.addHeader("Authorization", token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "removeRecentChat", e);
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(
                                    -1,
                                    TextUtils.isEmpty(e.getMessage()) ? "移除最近消息失败" : e
                                            .getMessage()
                            );
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The local chat is deleted only on server success, so a failed request
                        // leaves local data untouched.
                        YZIMDBManager.chat().deleteChatById(chatGroupId);
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(null);
                        }
                    }
                }, true);
            }

            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Bulk removal of recent chats, sent as one DELETE request per batch of ids. Each batch
     * answers the same callback on its own, so the callback can run once per batch. An empty array
     * sends no request and calls nothing.
     */
    void removeRecentChat(final String[] chatGroupIds, final YYIMCallBack yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(final String token) {
                int len = chatGroupIds.length;
                int start = 0;
                // 每次最多提交 50 条
                while (len > 0) {
                    try {
                        // The batch takes the next min(len, 50) ids; for example, 120 ids give
                        // batches [0,50), [50,100) and [100,120).
                        final String[] strs = Arrays.copyOfRange(chatGroupIds, start, start + Math.min(len,
                                50));
                        String etpkey = YZIMSettings.getInstance().getEtpKey();
                        String appkey = YZIMSettings.getInstance().getAppKey();
                        String userId = YYIMSessionManager.getInstance().getUserId();
                        String pathUrl = YZIMSettings.getInstance().getDelRecentChatUrl();
                        String url = String.format(pathUrl, etpkey, appkey, userId);
                        // The batch's ids are added to the URL as repeated bareJids values through
                        // UrlHelper.
                        url = UrlHelper.plusExtendUrlParam(url, "bareJids", strs);
                        BaseBuilder builder = YZHttpClient.delete().url(url);
                        builder.addHeader("Authorization", token);
                        builder.build().execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                YYIMLogger.d(TAG, "removeRecentChat", e);
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(
                                            -1,
                                            TextUtils.isEmpty(e.getMessage()) ? "移除最近消息失败" : e
                                                    .getMessage()
                                    );
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                // On success, only the ids in this batch are deleted locally,
                                // through batchDeleteChat.
                                if (chatGroupIds.length > 0) {
                                    YZIMDBManager.chat().batchDeleteChat(Arrays.asList(strs), true);
                                }
                                if (yyimCallBack != null) {
                                    yyimCallBack.onSuccess(null);
                                }
                            }
                        });
                    } catch (Exception e) {

                    }
                    // The counters move forward by a full 50 each time, so the loop ends once len
                    // drops to zero or below.
                    len -= 50;
                    start += 50;
                }
            }

            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });

    }

    /**
     * Makes no request: it builds a URL for viewing an attachment online and passes it to
     * onSuccess. The URL carries the attachment id from UrlHelper, the current user's full id as
     * downloader, and the token.
     */
    public void viewFileMessageOnLine(final String attchid, final YYIMCallBack<String> yyimCallBack) {

        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String viewMessageFileUrl = YZIMSettings.getInstance().getViewMessageFileUrl();

                Map<String, String> params = new HashMap<>();
                params.put("attachId", UrlHelper.getViewFileOnlineAttachid(attchid));
                params.put("downloader", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
                params.put("token", token);
                String url = UrlHelper.plusExtendUrlParam(viewMessageFileUrl, params);
                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(url);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, message);
                }
            }
        });


    }

    /**
     * Downloads the bytes at a URL and passes them to the callback. The request is synchronous,
     * and the bytes are read in full inside the token callback.
     */
    public void getImageBytes(final String urlString, final YYIMCallBack<byte[]> callBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                byte[] resp = null;
                try {
                    String url = urlString;
                    if (urlString != null) {
                        // Downloader and token are added only when the URL starts with one of the
                        // two configured file-server prefixes; any other URL is fetched unchanged.
                        if (urlString.startsWith(YZIMSettings.getInstance().getDownloadFileServer()) ||
                                urlString.startsWith(YZIMSettings.getInstance().getFileServer())) {
                            Map<String, String> params = new HashMap<>();
                            params.put("downloader", YYIMSessionManager.getInstance().getAccount());
                            params.put("token", token);
                            url = UrlHelper.plusExtendUrlParam(urlString, params);
                        }

                    }
                    Response response = YZHttpClient.get().
                            url(url).build().execute();
                    // The whole body is read into memory at once, so a very large response is held
                    // entirely in the byte array.
                    resp = response.body().bytes();
                    if (callBack != null) {
                        callBack.onSuccess(resp);
                    }
                } catch (Exception e) {
                    YYIMLogger.d(TAG, "Error in downloadBitmap", e);
                    if (callBack != null) {
                        // Any failure, from the request or from reading the body, is reported as
                        // -1 with the exception's message, which may be null.
                        callBack.onError(-1, e.getMessage());
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callBack != null) {
                    callBack.onError(code, message);
                }
            }
        });
    }

}
