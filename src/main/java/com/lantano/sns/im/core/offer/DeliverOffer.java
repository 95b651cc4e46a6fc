/*
 * Keeps the signed-in user's chat preferences in step with a remote REST service and mirrors them
 * into local settings and the chat database. Each public operation first asks YYIMSessionManager
 * for a token, then fills a URL template from YZIMSettings with the company key, app key and user
 * id in that order, and sends one HTTP request through YZHttpClient. Results go back through a
 * YYIMCallBack: token failures are forwarded unchanged, HTTP failures become an error code plus
 * the exception message or a fixed fallback text. getUserProfile pulls the whole profile and
 * rewrites local flags, while the set/cancel pairs POST a JSON body or DELETE with query
 * parameters against the same URL. The four reminder setters go through setUserProfile and change
 * the local setting only after the server accepts.
 */
package com.lantano.sns.im.core.offer;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.user.YYUserProfile;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.builder.DeleteBuilder;
import com.lantano.sns.im.http.utils.builder.PostStringBuilder;
import com.lantano.sns.im.http.utils.callback.StringCallback;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields besides the log tag and the singleton, so every request's data lives in the
 * anonymous callbacks it creates.
 */
public class DeliverOffer extends PacketOffer {
    /**
     * Used as the tag for the debug logs written when a request fails.
     */
    public static final String TAG = "DeliverOffer";

    /**
     * Created eagerly when the class loads; with the private constructor below, this is the only
     * instance callers can reach.
     */
    private static final DeliverOffer instance = new DeliverOffer();

    private DeliverOffer() {
    }

    public static DeliverOffer getInstance() {
        return instance;
    }

    /**
     * Downloads the full profile with a GET and applies it locally: conversation flags go to the
     * database in one transaction, then reminder and quiet-hour settings go to YZIMSettings. An
     * HTTP failure reports code 9008. On success the callback is not invoked; the result shows
     * only through the updated settings and the notifier events.
     */
    public void getUserProfile(final YYIMCallBack<YYUserProfile> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String appKey = YZIMSettings.getInstance().getAppKey();
                String companyId = YZIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                // The template takes three arguments in the order company key, app key, user id;
                // each method in this class formats its URL the same way.
                String url = String.format(YZIMSettings.getInstance().getUserProfileUrl(), companyId, appKey, userId);
                BaseBuilder baseBuilder = YZHttpClient.get().url(url);
                // The token travels as an ordinary request parameter named "token" rather than as
                // a header.
                baseBuilder.addParams("token", token).build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "getUserProfile", e);
                        if (yyimCallBack != null)
                            yyimCallBack.onError(9008, TextUtils.isEmpty(e.getMessage()) ? "获取用户profile失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        // fastjson maps the raw response body straight onto YYUserProfile, so the
                        // JSON field names must match that class's properties.
                        final YYUserProfile profile = JSON.parseObject(response, YYUserProfile.class);
                        //同步会话设置
                        YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {
                            @Override
                            public void run() {
                                YZIMDBManager.chat().updateAllMsgDataChatExtra(false, false, false);
                                //免打扰
                                if (profile.getMuteItems() != null) {
                                    // Each jid is classified with JUMPHelper.isGroupChat. Group
                                    // ids update the group table and all others update the chat
                                    // table, both keyed by the bare id.
                                    for (String jid : profile.getMuteItems()) {
                                        if (JUMPHelper.isGroupChat(jid)) {
                                            YZIMDBManager.chatGroup().updateChatGroupMsgDataDistub(JUMPHelper.getBareId(jid), true, false);
                                        } else {
                                            YZIMDBManager.chat().updateMsgDataMute(JUMPHelper.getBareId(jid), true, false);
                                        }
                                    }
                                }

                                //置顶
                                if (profile.getStickItems() != null) {
                                    // Pinned (stick) items are stored through the "Push" update
                                    // methods. The same pairing shows up later, where
                                    // setUserMessagePush's fallback error text speaks of pinning.
                                    for (String jid : profile.getStickItems()) {
                                        if (JUMPHelper.isGroupChat(jid)) {
                                            YZIMDBManager.chatGroup().updateChatGroupMsgDataPush(JUMPHelper.getBareId(jid), true, false);
                                        } else {
                                            YZIMDBManager.chat().updateMsgDataPush(JUMPHelper.getBareId(jid), true, false);
                                        }
                                    }
                                }
                                //加入群助手
                                if (profile.getGroupAssistantItems() != null) {
                                    // Only group jids are acted on here; any non-group id in the
                                    // assistant list is skipped without error.
                                    for (String jid : profile.getGroupAssistantItems()) {
                                        if (JUMPHelper.isGroupChat(jid)) {
                                            YZIMDBManager.chatGroup().updateChatGroupMsgCollectToGroup(JUMPHelper.getBareId(jid), true, false);
                                        }
                                    }
                                }
                                // Sent once, after every flag has been written, so listeners
                                // refresh the recent-chat view once instead of once per jid.
                                YYIMDBNotifier.getInstance().notifyRecentChatChange();
                            }
                        });
                        // When the nested profile object is absent, all reminder and quiet-hour
                        // settings keep their current local values, but the no-push status below
                        // is still applied.
                        if (profile.getProfile() != null) {
                            YZIMSettings.getInstance().setMessageRemind(profile.getProfile().isRemind());
                            YZIMSettings.getInstance().setNewmsgPreview(profile.getProfile().isPreview());
                            YZIMSettings.getInstance().setNewmsgRingmode(profile.getProfile().isSound());
                            YZIMSettings.getInstance().setNewmsgVibration(profile.getProfile().isVibration());
                            // The quiet-hour fields arrive as strings and are turned into ints
                            // with JUMPHelper.safeParseInt before being stored.
                            YZIMSettings.getInstance().setNoInterrptionStartTimeH(JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbBeginTimeHour()));
                            YZIMSettings.getInstance().setNoInterrptionStartTimeM(JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbBeginTimeMinute()));
                            YZIMSettings.getInstance().setNoInterrptionEndTimeH(JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbEndTimeHour()));
                            YZIMSettings.getInstance().setNoInterrptionEndTimeM(JUMPHelper.safeParseInt(profile.getProfile().getNoDisturbEndTimeMinute()));
                            // Silence mode changes only when the server sent a non-empty switch
                            // value: "on" sets true, and any other text such as "off" sets false.
                            // The init notification fires only in that case.
                            if (!TextUtils.isEmpty(profile.getProfile().getSilenceModeSwitch())) {
                                YZIMSettings.getInstance().setSilenceMode(profile.getProfile().getSilenceModeSwitch().equals("on"));
                                YYIMDBNotifier.getInstance().notifySilenceInit();
                            }
                            // Same rule as silence mode, but no notifier event follows this
                            // change.
                            if (!TextUtils.isEmpty(profile.getProfile().getNoDisturbSwitch())) {
                                YZIMSettings.getInstance().setNoInterrption(profile.getProfile().getNoDisturbSwitch().equals("on"));
                            }
                        }
                        // A status of 1 means no push; 0 or any other number stores false. The
                        // notification is sent every time, whether or not the value changed.
                        YZIMSettings.getInstance().setNoPushMessage(profile.getNoPushStatus() == 1);
                        YYIMDBNotifier.getInstance().notifyMultiNoPush();
                    }
                }, true);
            }

            // Token failures reach the caller with the session manager's own code and message.
            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Mutes one conversation by POSTing {"bareJID": id} with the token as a parameter; HTTP
     * failures report 9009. The type must be non-null because equals is called on it.
     */
    public void setUserMessageMute(final String chatGroupId, final String type, final YYIMCallBack yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String appKey = YZIMSettings.getInstance().getAppKey();
                String companyId = YZIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();

                String url = String.format(YZIMSettings.getInstance().getSetUserMessageMuteUrl(), companyId, appKey, userId);
                PostStringBuilder postStringBuilder = YZHttpClient.postString();
                JSONObject object = new JSONObject();
                try {
                    // The type picks how the id is normalized. "groupchat", "pubaccountchat" and
                    // "chat" each have their own JUMPHelper routine, and any other type sends the
                    // id as given. For example, type "groupchat" passes the id through
                    // processChatGroupId.
                    if (type.equals("groupchat")) {
                        object.put("bareJID", JUMPHelper.processChatGroupId(chatGroupId));
                    } else if (type.equals("pubaccountchat")) {
                        object.put("bareJID", JUMPHelper.processPubAccountId(chatGroupId));
                    } else if (type.equals("chat")) {
                        object.put("bareJID", JUMPHelper.processUserId(chatGroupId));
                    } else {
                        object.put("bareJID", chatGroupId);
                    }

                } catch (JSONException e) {
                }
                // The JSON object is sent as a string body with the JSON media type, while the
                // token still goes in as a separate parameter.
                postStringBuilder.content(object.toString()).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).addParams("token", token).
                        build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "setUserMessageMute", e);

                        if (yyimCallBack != null)
                            yyimCallBack.onError(9009, TextUtils.isEmpty(e.getMessage()) ? "设置用户消息静音失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Success carries no payload; the server response is dropped and the
                        // caller gets null.
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(null);
                    }
                }, true);
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }
    /**
     * Moves a group's messages into the group assistant. The id is always treated as a group id,
     * with no type choice. HTTP failures report -1 and success passes null.
     */
    public void setGroupMessageInAssistant(final String chatGroupId, final YYIMCallBack yyimCallBack){
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String appKey = YZIMSettings.getInstance().getAppKey();
                String companyId = YZIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();

                String url = String.format(YZIMSettings.getInstance().getGroupAssistantUrl(), companyId, appKey, userId);
                PostStringBuilder postStringBuilder = YZHttpClient.postString();
                JSONObject object = new JSONObject();
                try {
                    object.put("bareJID",JUMPHelper.processChatGroupId(chatGroupId));
                } catch (JSONException e) {
                }
                postStringBuilder.content(object.toString()).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).addParams("token", token).
                        build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "setUserMessageInAssistant", e);

                        if (yyimCallBack != null)
                            yyimCallBack.onError(-1, TextUtils.isEmpty(e.getMessage()) ? "设置收进群助手失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(null);
                    }
                },true);
            }

            @Override
            public void onError(int i, String s) {
                if (yyimCallBack != null){
                    yyimCallBack.onError(i,s);
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }


    /**
     * Removes the mute set by setUserMessageMute, using DELETE on the same URL. The id is
     * normalized by type exactly as in the set call, so both calls name the conversation the same
     * way. The type must be non-null. Failures reuse code 9009, so set and cancel errors look
     * alike to the caller.
     */
    public void cancelUserMessageMute(final String chatGroupId, final String type, final YYIMCallBack yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String appKey = YZIMSettings.getInstance().getAppKey();
                String companyId = YZIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();

                String url = String.format(YZIMSettings.getInstance().getSetUserMessageMuteUrl(), companyId, appKey, userId);
                DeleteBuilder deleteBuilder = YZHttpClient.delete();
                // The DELETE request carries no body here, so bareJID and token are put in one map
                // and appended to the URL as query parameters by UrlHelper.plusExtendUrlParam.
                Map<String, String> params = new HashMap<>();
                if (type.equals("groupchat")) {
                    params.put("bareJID", JUMPHelper.processChatGroupId(chatGroupId));
                } else if (type.equals("pubaccountchat")) {
                    params.put("bareJID", JUMPHelper.processPubAccountId(chatGroupId));
                } else if (type.equals("chat")) {
                    params.put("bareJID", JUMPHelper.processUserId(chatGroupId));
                } else {
                    params.put("bareJID", chatGroupId);
                }
                params.put("token", token);
                deleteBuilder.url(UrlHelper.plusExtendUrlParam(url, params)).build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "setUserMessageMute", e);

                        if (yyimCallBack != null)
                            yyimCallBack.onError(9009, TextUtils.isEmpty(e.getMessage()) ? "设置用户消息静音失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(null);
                    }
                }, true);
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Undoes setGroupMessageInAssistant with DELETE on the same assistant URL. The id always goes
     * through processChatGroupId. Failures report -1 and success passes null.
     */
    public void cancelGroupMessageInAssistant(final String chatGroupId, final YYIMCallBack yyimCallBack){
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String appKey = YZIMSettings.getInstance().getAppKey();
                String companyId = YZIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YZIMSettings.getInstance().getGroupAssistantUrl(), companyId, appKey, userId);
                DeleteBuilder deleteBuilder = YZHttpClient.delete();
                Map<String, String> params = new HashMap<>();
                // The token shares the query-parameter map with bareJID, as in the other DELETE
                // calls.
                params.put("bareJID",JUMPHelper.processChatGroupId(chatGroupId));
                params.put("token", token);
                deleteBuilder.url(UrlHelper.plusExtendUrlParam(url, params)).build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "cancelGroupMessageInAssistant", e);

                        if (yyimCallBack != null)
                            yyimCallBack.onError(-1, TextUtils.isEmpty(e.getMessage()) ? "取消群消息放进群助手失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(null);
                    }
                },true);
            }

            @Override
            public void onError(int i, String s) {
                if (yyimCallBack != null){
                    yyimCallBack.onError(i, s);
                }

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * Pins one conversation by POSTing {"bareJID": id} to the push URL. The id is normalized by
     * type as in setUserMessageMute, and type must be non-null. HTTP failures report 9010.
     */
    public void setUserMessagePush(final String chatGroupId, final String type, final YYIMCallBack yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String companyId = YZIMSettings.getInstance().getEtpKey();
                String appKey = YZIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();

                String url = String.format(YZIMSettings.getInstance().getSetUserMessagePushUrl(), companyId, appKey, userId);
                PostStringBuilder postStringBuilder = YZHttpClient.postString();
                JSONObject object = new JSONObject();
                // Unrecognized types fall through to the last branch and send the id unchanged,
                // the same as in the mute calls.
                try {
                    if (type.equals("groupchat")) {
                        object.put("bareJID", JUMPHelper.processChatGroupId(chatGroupId));
                    } else if (type.equals("pubaccountchat")) {
                        object.put("bareJID", JUMPHelper.processPubAccountId(chatGroupId));
                    } else if (type.equals("chat")) {
                        object.put("bareJID", JUMPHelper.processUserId(chatGroupId));
                    } else {
                        object.put("bareJID", chatGroupId);
                    }

                } catch (JSONException e) {
                }
                postStringBuilder.content(object.toString()).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).addParams("token", token).
                        build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "setUserMessagePush", e);
                        if (yyimCallBack != null)

                            yyimCallBack.onError(9010, TextUtils.isEmpty(e.getMessage()) ? "设置用户消息置顶失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(null);
                    }
                }, true);
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }


    /**
     * Unpins a conversation with DELETE on the push URL. bareJID and token go in the query string,
     * built the same way as in cancelUserMessageMute. Failures reuse 9010.
     */
    public void cancelUserMessagePush(final String chatGroupId, final String type, final YYIMCallBack yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String companyId = YZIMSettings.getInstance().getEtpKey();
                String appKey = YZIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();

                String url = String.format(YZIMSettings.getInstance().getSetUserMessagePushUrl(), companyId, appKey, userId);
                DeleteBuilder deleteBuilder = YZHttpClient.delete();
                Map<String, String> params = new HashMap<>();
                if (type.equals("groupchat")) {
                    params.put("bareJID", JUMPHelper.processChatGroupId(chatGroupId));
                } else if (type.equals("pubaccountchat")) {
                    params.put("bareJID", JUMPHelper.processPubAccountId(chatGroupId));
                } else if (type.equals("chat")) {
                    params.put("bareJID", JUMPHelper.processUserId(chatGroupId));
                } else {
                    params.put("bareJID", chatGroupId);
                }
                params.put("token", token);
                deleteBuilder.url(UrlHelper.plusExtendUrlParam(url, params)).build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "setUserMessagePush", e);

                        if (yyimCallBack != null)
                            yyimCallBack.onError(9010, TextUtils.isEmpty(e.getMessage()) ? "设置用户消息置顶失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(null);
                    }
                }, true);
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Package-private. Switches the account-wide no-push flag with a PUT, sending token and
     * noPushStatus as parameters; for example, true sends noPushStatus=1 and false sends 0.
     * Failures report 1018.
     */
    void setNoPushStatus(final boolean isNoPush, final YYIMCallBack<String> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String companyId = YZIMSettings.getInstance().getEtpKey();
                String appKey = YZIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();

                String url = String.format(YZIMSettings.getInstance().getNoPushStatusUrl(), companyId, appKey, userId);

                BaseBuilder baseBuilder = YZHttpClient.put().url(url);
                baseBuilder.addParams("token", token).addParams("noPushStatus", String.valueOf(isNoPush ? 1 : 0)).build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "setNoPushStatus", e);

                        if (yyimCallBack != null)
                            yyimCallBack.onError(1018, TextUtils.isEmpty(e.getMessage()) ? "设置消息不推送失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The local flag is written only after the server accepts, so a failed
                        // request leaves the local setting unchanged.
                        YZIMSettings.getInstance().setNoPushMessage(isNoPush);
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(response);

                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Package-private. Turns silence mode on with a POST and off with a DELETE on the same URL, so
     * the HTTP verb alone carries the choice. The token goes in the Authorization header, not the
     * "token" parameter used elsewhere in this class. Failures report -1.
     */
    void setSilenceMode(final boolean isSilence, final YYIMCallBack<String> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String companyId = YZIMSettings.getInstance().getEtpKey();
                String appKey = YZIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();

                String url = String.format(YZIMSettings.getInstance().getSilenceModeUrl(), companyId, appKey, userId);

                BaseBuilder baseBuilder;
                if (isSilence) {
                    baseBuilder = YZHttpClient.post().url(url);
                } else {
                    baseBuilder = YZHttpClient.delete().url(url);
                }

                baseBuilder.addHeader("Authorization", token).build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "setNoPushStatus", e);

                        if (yyimCallBack != null)
                            yyimCallBack.onError(-1, TextUtils.isEmpty(e.getMessage()) ? "设置是否开启沉浸模式失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        // The local setting follows the server only on success, matching
                        // setNoPushStatus.
                        YZIMSettings.getInstance().setSilenceMode(isSilence);
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(response);

                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Sends arbitrary string properties as one JSON object, for example {"vibration":"true"}, to
     * the profile URL for the given user id rather than the session user. Failures always report
     * -1 with a fixed text, whatever the exception says. Success passes the raw response to the
     * caller.
     */
    public void setUserProfile(final Map<String, String> propertiesMap, final String userId, final YYIMCallBack yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String companyId = YZIMSettings.getInstance().getEtpKey();
                String appKey = YZIMSettings.getInstance().getAppKey();
                String url = String.format(YZIMSettings.getInstance().getSetUserProfileUrl(), companyId, appKey, userId);
                // Every map entry becomes a top-level JSON field. An empty map sends "{}".
                JSONObject object = new JSONObject(propertiesMap);
                PostStringBuilder postStringBuilder = YZHttpClient.postString();
                postStringBuilder.content(object.toString()).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).addParams("token", token).
                        build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null)
                            yyimCallBack.onError(-1, "设置用户自定义透传信息失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(response);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Sends {"vibration": "true"/"false"} through setUserProfile for the session user. The value
     * is a string produced by String.valueOf, not a JSON boolean. The local vibration setting
     * changes only after the server accepts, and errors pass through with setUserProfile's code.
     */
    public void setRemindVibration(final boolean isChecked, final YYIMCallBack yyimCallBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("vibration", String.valueOf(isChecked));
        setUserProfile(map, YYIMSessionManager.getInstance().getUserId(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                // Written before the caller is notified, so the caller's success handler already
                // sees the new local value.
                YZIMSettings.getInstance().setNewmsgVibration(isChecked);
                if (yyimCallBack != null)
                    yyimCallBack.onSuccess(o);
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Same flow as setRemindVibration with the key "sound"; success updates the local ring-mode
     * setting.
     */
    public void setRemindSound(final boolean isChecked, final YYIMCallBack yyimCallBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("sound", String.valueOf(isChecked));
        setUserProfile(map, YYIMSessionManager.getInstance().getUserId(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                YZIMSettings.getInstance().setNewmsgRingmode(isChecked);
                if (yyimCallBack != null)
                    yyimCallBack.onSuccess(o);
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Same flow with the key "preview"; success updates the local new-message preview setting.
     */
    public void setRemindPreview(final boolean isChecked, final YYIMCallBack yyimCallBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("preview", String.valueOf(isChecked));
        setUserProfile(map, YYIMSessionManager.getInstance().getUserId(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                YZIMSettings.getInstance().setNewmsgPreview(isChecked);
                if (yyimCallBack != null)
                    yyimCallBack.onSuccess(o);
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Same flow with the key "remind"; success updates the local message-remind setting. This is
     * the value getUserProfile later reads back through isRemind.
     */
    public void setMessageRemind(final boolean isChecked, final YYIMCallBack yyimCallBack) {
        HashMap<String, String> map = new HashMap<>();
        map.put("remind", String.valueOf(isChecked));
        setUserProfile(map, YYIMSessionManager.getInstance().getUserId(), new YYIMCallBack() {
            @Override
            public void onSuccess(Object o) {
                YZIMSettings.getInstance().setMessageRemind(isChecked);
                if (yyimCallBack != null)
                    yyimCallBack.onSuccess(o);
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Turns quiet hours off with a PUT that carries only the token. setNoInterruptionTime POSTs to
     * the same URL, so the verb alone tells the server which action is meant. Neither method
     * changes the local quiet-hour settings; those are refreshed by getUserProfile.
     */
    public void closeNoInterrption(final YYIMCallBack<String> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                final String userId = YYIMSessionManager.getInstance().getUserId();
                final String companyId = YZIMSettings.getInstance().getEtpKey();
                final String appKey = YZIMSettings.getInstance().getAppKey();
                final String url = String.format(YZIMSettings.getInstance().getSetNoInterrptionUrl(), companyId, appKey, userId);
                YZHttpClient.put().url(url).addParams("token", token).build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null)
                            yyimCallBack.onError(-1, TextUtils.isEmpty(e.getMessage()) ? "关闭勿扰模式失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(response);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

    /**
     * Replaces any out-of-range value with a default: start hour 23, start minute 0, end hour 7,
     * end minute 0. For example, (25, 30, -1, 90) becomes a window from 23:30 to 7:00. Failures
     * report -1 and success passes the raw response.
     */
    public void setNoInterruptionTime(int starH, int startM, int endH, int endM, final YYIMCallBack<String> yyimCallBack) {
        starH = starH >= 0 && starH <= 23 ? starH : 23;
        startM = startM >= 0 && startM <= 59 ? startM : 0;
        endH = endH >= 0 && endH <= 23 ? endH : 7;
        endM = endM >= 0 && endM <= 59 ? endM : 0;
        // The parameters were reassigned above, so they are not effectively final. Java therefore
        // needs these final copies before the anonymous callback can capture them.
        final int mStartH = starH;
        final int mStartM = startM;
        final int mEndH = endH;
        final int mEndM = endM;
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                final String userId = YYIMSessionManager.getInstance().getUserId();
                final String companyId = YZIMSettings.getInstance().getEtpKey();
                final String appKey = YZIMSettings.getInstance().getAppKey();
                final String url = String.format(YZIMSettings.getInstance().getSetNoInterrptionUrl(), companyId, appKey, userId);
                // The four clamped values go as JSON numbers under the begin/end hour and minute
                // keys. The token stays a request parameter, not a body field.
                JSONObject object = new JSONObject();
                try {
                    object.put("beginTimeHour", mStartH);
                    object.put("beginTimeMinute", mStartM);
                    object.put("endTimeHour", mEndH);
                    object.put("endTimeMinute", mEndM);
                } catch (JSONException e) {
                }
                PostStringBuilder postStringBuilder = YZHttpClient.postString();
                postStringBuilder.content(object.toString()).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).addParams("token", token).
                        build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null)
                            yyimCallBack.onError(-1, TextUtils.isEmpty(e.getMessage()) ? "设置勿扰时间失败" : e.getMessage());
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (yyimCallBack != null)
                            yyimCallBack.onSuccess(response);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (yyimCallBack != null)
                    yyimCallBack.onError(code, msg);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }
}
