/*
 * Wraps the public-account operations of the IM client in one shared singleton. Each HTTP method
 * first asks the session manager for a token. It then builds a URL from the enterprise key, the
 * app key and the account or user id, sends the request, and reports the result through a
 * YYIMCallBack, mostly with an error code of its own. getPubAccountMenu, loadPubAccounts and
 * loadPubAccountInfo also write what they receive into the local account, menu and tag tables
 * inside transactions. Search, follow, unfollow and the packet-based list request go over the JUMP
 * connection instead, and the first three wait on the calling thread for the reply.
 */
package com.lantano.sns.im.core.offer;

import android.content.ContentValues;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.YYIMDBNotifier;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.core.handler.PubAccountHandler;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.db.table.PubAccountDBTable;
import com.lantano.sns.im.db.table.PubAccountMenuDBTable;
import com.lantano.sns.im.db.table.YZIMDBHandler;
import com.lantano.sns.im.entity.YYPubAccount;
import com.lantano.sns.im.entity.pubaccount.YYLoadPubaccounts;
import com.lantano.sns.im.entity.pubaccount.YYPubAccountInfo;
import com.lantano.sns.im.entity.pubaccount.YYPubAccountMenu;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.builder.PostStringBuilder;
import com.lantano.sns.im.http.utils.callback.StringCallback;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.listener.YYIMSimpleCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.UrlHelper;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.yonyou.uap.sns.protocol.packet.IQ.items.request.PubaccountItemsRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.search.request.PubaccountSearchRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.search.result.PubaccountSearchResultPacket;
import com.yonyou.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jump.JUMPException;

/**
 * Description :公众号 相关操作
 */
public class PubAccountOffer extends PacketOffer {
     public final static String TAG = "PubAccountOffer";
     /**
      * The instance is created when the class loads, and the constructor is private, so every
      * caller shares this one object through getInstance.
      */
     private static PubAccountOffer instance = new PubAccountOffer();

     public static PubAccountOffer getInstance() {
          return instance;
     }

     private PubAccountOffer() {
     }


     /**
      * 设置标签
      *
      * @param tags
      * @param yyimCallBack
      */
     public void setPubAcccountTag(final String pubAcccountId, final List<String> tags, final YYIMCallBack yyimCallBack) {
          // The request is built only in the token's success branch. A token failure goes to the
          // caller through onError below, and no HTTP call is made.
          YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
               @Override
               public void onSuccess(String token) {
                    String etpKey = YZIMSettings.getInstance().getEtpKey();
                    String appKey = YZIMSettings.getInstance().getAppKey();
                    // The tag URL format takes, in order, the enterprise key, the app key and the
                    // bare account id. delPubAccountTag formats the same URL, and only the HTTP
                    // method and the way the tags are sent differ.
                    String url = String.format(YZIMSettings.getInstance().getPubAccountTagUrl(), etpKey, appKey, JUMPHelper.getBareId(pubAcccountId));
                    PostStringBuilder postStringBuilder = YZHttpClient.postString();
                    JSONObject paramsObject = new JSONObject();
                    try {
                         // The tag list is copied element by element into a JSON array, so each
                         // tag stays one string whatever characters it holds. An empty list gives
                         // "[]". If the conversion throws, the body is sent as "{}" with no "tag" key.
                         paramsObject.put("tag", new JSONArray(tags.toArray()));
                    } catch (JSONException e) {
                    }
                    // The token goes into the Authorization header as it is, and the JSON object
                    // becomes the POST body.
                    postStringBuilder.mediaType(PostStringBuilder.JSON_MEDIA_TYPE).
                            content(paramsObject.toString()).addHeader("Authorization", token).url(url);
                    postStringBuilder.build()
                            .execute(new StringCallback() {
                                 @Override
                                 public void onError(Request request, Throwable throwable) {
                                      YYIMLogger.d(TAG, throwable);
                                      if (yyimCallBack != null) {
                                           // Code 7002 marks a failed tag set. The throwable's
                                           // message is passed on when it is non-empty; otherwise
                                           // the fixed text is used.
                                           yyimCallBack.onError(7002, TextUtils.isEmpty(throwable.getMessage()) ? "设置公众号tag 失败" : throwable.getMessage());
                                      }
                                 }

                                 @Override
                                 public void onSuccess(String response) {
                                      if (yyimCallBack != null) {
                                           // The response body is never read. Success means only
                                           // that the server accepted the request, and the caller
                                           // receives null.
                                           yyimCallBack.onSuccess(null);
                                      }
                                 }
                            });
                    
               }

               @Override
               public void onProgress(int progress, String s) {

               }

               // A token failure is passed through with the session manager's own code and
               // message; the other HTTP methods here do the same.
               @Override
               public void onError(int i, String errMsg) {
                    if (yyimCallBack != null) {
                         yyimCallBack.onError(i, errMsg);
                    }
               }
          });
     }

     /**
      * 删除标签
      *
      * @param tags
      * @param yyimCallBack
      */
     public void delPubAccountTag(final String pubAcccountId, final List<String> tags, final YYIMCallBack yyimCallBack) {
          YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
               @Override
               public void onSuccess(String token) {
                    String etpKey = YZIMSettings.getInstance().getEtpKey();
                    String appKey = YZIMSettings.getInstance().getAppKey();
                    String url = String.format(YZIMSettings.getInstance().getPubAccountTagUrl(), etpKey, appKey, JUMPHelper.getBareId(pubAcccountId));
                    Map<String, String> params = new HashMap<>();
                    try {
                         // Unlike the set call, the tags travel as a query parameter holding the
                         // array's string form. For example, tags a and b give the value
                         // ["a","b"]. If the array cannot be built, the map stays empty and the
                         // DELETE carries no tag parameter.
                         params.put("tag", String.valueOf(new JSONArray(tags.toArray())));
                    } catch (JSONException e) {
                    }
                    // UrlHelper appends the parameter map to the URL, and the request is sent as a
                    // DELETE with the token in the Authorization header.
                    BaseBuilder baseBuilder = YZHttpClient.delete().url(UrlHelper.plusExtendUrlParam(url, params));
                    baseBuilder.addHeader("Authorization", token);
                    baseBuilder.build().execute(new StringCallback() {
                         @Override
                         public void onError(Request request, Throwable throwable) {
                              YYIMLogger.d(TAG, throwable);
                              if (yyimCallBack != null) {
                                   // Code 7003 marks a failed tag delete, with the same message
                                   // fallback as the set call.
                                   yyimCallBack.onError(7003, TextUtils.isEmpty(throwable.getMessage()) ? "删除公众号tag 失败" : throwable.getMessage());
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
               public void onProgress(int progress, String s) {

               }

               @Override
               public void onError(int i, String errMsg) {
                    if (yyimCallBack != null) {
                         yyimCallBack.onError(i, errMsg);
                    }
               }
          });

     }

     /**
      * 查看公众号菜单
      *
      * @param pubAccountId
      * @param ts
      * @param yyimCallBack
      */
     public void getPubAccountMenu(final String pubAccountId, final long ts, final YYIMCallBack<YYPubAccountMenu> yyimCallBack) {
          YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
               @Override
               public void onSuccess(String token) {
                    String etpKey = YZIMSettings.getInstance().getEtpKey();
                    String appKey = YZIMSettings.getInstance().getAppKey();
                    String user = YYIMSessionManager.getInstance().getUserId();
                    // The menu URL adds the current user id after the bare account id, so the menu
                    // is fetched for this user.
                    String url = String.format(YZIMSettings.getInstance().getPubAccountMenuUrl(), etpKey, appKey, JUMPHelper.getBareId(pubAccountId), user);
                    BaseBuilder baseBuilder = YZHttpClient.get().url(url);
                    // The caller's timestamp is sent as the ts query parameter, and the response's
                    // own ts is what gets stored in menu_ts.
                    baseBuilder.addHeader("Authorization", token).addParams("ts", String.valueOf(ts));
                    baseBuilder.build().execute(new StringCallback() {
                         @Override
                         public void onError(Request request, Throwable throwable) {
                              if (yyimCallBack != null) {
                                   // A 304 status is reported as 7005, apart from the 7004 failure
                                   // code, so callers can tell an unchanged menu from an error.
                                   // The request can be null here, so it is checked before its
                                   // code is read.
                                   if (request != null && request.getCode() == 304) {
                                        yyimCallBack.onError(7005, "当前已是最新公众号菜单");
                                   } else {
                                        YYIMLogger.d(TAG, throwable);
                                        yyimCallBack.onError(7004, TextUtils.isEmpty(throwable.getMessage()) ? "获取公众号菜单失败" : throwable.getMessage());
                                   }
                              }
                         }

                         @Override
                         public void onSuccess(String response) {
                              // The full response text is kept as menu_info beside the parsed
                              // fields, so the stored row holds the raw JSON.
                              final YYPubAccountMenu yyPubAccountMenu = JSON.parseObject(response, YYPubAccountMenu.class);
                              yyPubAccountMenu.setMenuInfo(response);
                              // The delete and the insert run in one transaction, leaving one menu
                              // row for the account. The callback is called only after
                              // executeTransactionSync returns.
                              YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {
                                   @Override
                                   public void run() {
                                        // Menu rows are keyed by the full id, while the URL used
                                        // the bare id.
                                        YZIMDBHandler.getInstance().delete(PubAccountMenuDBTable.CONTENT_URI, "account_id =?", new String[]{JUMPHelper.getFullId(pubAccountId)});
                                        ContentValues cv = new ContentValues();
                                        cv.put("account_id", JUMPHelper.getFullId(pubAccountId));
                                        cv.put("menu_info", yyPubAccountMenu.getMenuInfo());
                                        cv.put("menu_ts", yyPubAccountMenu.getTs());
                                        cv.put("messageModel", yyPubAccountMenu.getMessageModel());
                                        YZIMDBHandler.getInstance().insert(PubAccountMenuDBTable.CONTENT_URI, cv);
                                   }
                              });
                              if (yyimCallBack != null) {
                                   yyimCallBack.onSuccess(yyPubAccountMenu);
                              }
                         }
                    }, true);
               }

               @Override
               public void onProgress(int progress, String s) {

               }

               @Override
               public void onError(int i, String errMsg) {
                    if (yyimCallBack != null) {
                         yyimCallBack.onError(i, errMsg);
                    }
               }
          });

     }


     public void triggerPubAccountMenuEvent(final String pubAccountId, final String eventType, final String eventKey, final String eventValue, final YYIMCallBack yyimCallBack) {
          YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
               @Override
               public void onSuccess(String token) {
                    String etpKey = YZIMSettings.getInstance().getEtpKey();
                    String appKey = YZIMSettings.getInstance().getAppKey();
                    String user = YYIMSessionManager.getInstance().getUserId();
                    // The event URL follows the same pattern as the menu URL: enterprise key, app
                    // key, bare account id, user id.
                    String url = String.format(YZIMSettings.getInstance().getPubAccountMenuEventUrl(), etpKey, appKey, JUMPHelper.getBareId(pubAccountId), user);
                    PostStringBuilder postStringBuilder = YZHttpClient.postString();
                    JSONObject paramsObject = new JSONObject();
                    try {
                         // With the platform's org.json, putting a null value removes the key, so
                         // a null argument leaves that field out of the body instead of sending it
                         // as null.
                         paramsObject.put("eventType", eventType);
                         paramsObject.put("eventKey", eventKey);
                         paramsObject.put("eventValue", eventValue);
                    } catch (JSONException e1) {
                    }
                    postStringBuilder.mediaType(PostStringBuilder.JSON_MEDIA_TYPE).
                            content(paramsObject.toString()).addHeader("Authorization", token).url(url);
                    postStringBuilder.build()
                            .execute(new StringCallback() {
                                 @Override
                                 public void onError(Request request, Throwable throwable) {
                                      YYIMLogger.d(TAG, throwable);
                                      if (yyimCallBack != null) {
                                           // Code 7006 marks a failed event push.
                                           yyimCallBack.onError(7006, TextUtils.isEmpty(throwable.getMessage()) ? "推送事件失败" : throwable.getMessage());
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
               public void onProgress(int progress, String s) {

               }

               @Override
               public void onError(int i, String errMsg) {
                    if (yyimCallBack != null) {
                         yyimCallBack.onError(i, errMsg);
                    }
               }
          });
     }


     /**
      * 加载公众号列表
      *
      * @param ts
      * @param yyimCallBack
      */
     public void loadPubAccounts(final long ts, final YYIMCallBack<YYLoadPubaccounts> yyimCallBack) {
          // YYIMSimpleCallBack is used here, so only onSuccess and onError are overridden.
          YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack<String>() {
               @Override
               public void onSuccess(final String token) {
                    String etpKey = YZIMSettings.getInstance().getEtpKey();
                    String appKey = YZIMSettings.getInstance().getAppKey();
                    String userId = YYIMSessionManager.getInstance().getUserId();
                    // The list URL takes the enterprise key, the app key and the user id. The
                    // caller's ts goes as a query parameter, and the token goes in the header.
                    String url = String.format(YZIMSettings.getInstance().getLoadPubaccountListUrl(), etpKey, appKey, userId);

                    YZHttpClient.get().url(url).addParams("ts", String.valueOf(ts)).
                            addHeader("Authorization", token).build().execute(new StringCallback() {
                         @Override
                         public void onError(Request request, Throwable throwable) {
                              YYIMLogger.d(TAG, "loadPubAccounts", throwable);
                              if (yyimCallBack != null) {
                                   // The code is -1 here. JUMPHelper.getExceptionMsg is given the
                                   // fixed text to use as its fallback.
                                   yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(throwable, "加载公众号列表失败"));
                              }
                         }

                         @Override
                         public void onSuccess(String response) {
                              // A successful load queues the local table writes and hands the
                              // parsed result to the caller's callback.
                              final YYLoadPubaccounts yyLoadPubaccounts = JSON.parseObject(response, YYLoadPubaccounts.class);
                              // If parsing gives null, every write is skipped, but the callback
                              // below still runs with null.
                              if (yyLoadPubaccounts != null) {
                                   final List<YYPubAccount> pubAccounts = new ArrayList<>();
                                   final Map<String, ContentValues> menuMap = new HashMap<>();

                                   if (yyLoadPubaccounts.getList() != null) {
                                        for (YYLoadPubaccounts.ListBean listBean : yyLoadPubaccounts.getList()) {
                                             // Only jids that pass isPubAccountJid become account
                                             // rows, but every list entry, filtered or not, adds
                                             // its menu values to menuMap.
                                             if (JUMPHelper.isPubAccountJid(listBean.getJid())) {
                                                  pubAccounts.add(new YYPubAccount(listBean));
                                             }
                                             ContentValues cv = listBean.toMenuContentValues();
                                             // Entries are keyed by bare id, so a jid listed twice
                                             // keeps only the last entry's values.
                                             menuMap.put(JUMPHelper.getBareId(listBean.getJid()), cv);
                                        }
                                   }

                                   // For an empty account list, bulkUpdatePubAccounts is skipped,
                                   // together with the server ts it would store.
                                   if (pubAccounts.size() > 0) {
                                        YZIMDBManager.pubAccount().bulkUpdatePubAccounts(pubAccounts, yyLoadPubaccounts.getTs());
                                   }

                                   YZIMDBHandler.getInstance().executeTransaction(new Runnable() {
                                        @Override
                                        public void run() {
                                             // For each account, the menu rows are deleted by full
                                             // id and the new values are inserted, leaving one
                                             // row. A null from toMenuContentValues leaves that
                                             // account's stored menu as it was.
                                             if (menuMap.size() > 0) {
                                                  Iterator<String> iter = menuMap.keySet().iterator();
                                                  while (iter.hasNext()) {
                                                       String accountId = iter.next();
                                                       ContentValues contentValues = menuMap.get(accountId);
                                                       if (contentValues != null) {
                                                            YZIMDBHandler.getInstance().delete(PubAccountMenuDBTable.CONTENT_URI, "account_id =? ", new String[]{JUMPHelper.getFullId(accountId)});
                                                            YZIMDBHandler.getInstance().insert(PubAccountMenuDBTable.CONTENT_URI, contentValues);
                                                       }
                                                  }
                                             }

                                        }
                                   });

                              }
                              // The callback gets the whole parsed object, including entries that
                              // were not written to the account table.
                              if (yyimCallBack != null) {
                                   yyimCallBack.onSuccess(yyLoadPubaccounts);
                              }
                         }
                    }, true);
               }

               @Override
               public void onError(int i, String errMsg) {
                    // The base class handles the error first, and then the caller is told.
                    super.onError(i, errMsg);
                    if (yyimCallBack != null) {
                         yyimCallBack.onError(i, errMsg);
                    }
               }
          });
     }


     /**
      * 加载公众号列表
      *
      * @param ids
      * @param yyimCallBack
      */
     public void loadPubAccountList(final List<String> ids, final YYIMCallBack<String> yyimCallBack) {
          YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
               @Override
               public void onSuccess(final String token) {
                    String user = YYIMSessionManager.getInstance().getUserId();
                    String appKey = YZIMSettings.getInstance().getAppKey();
                    String etpKey = YZIMSettings.getInstance().getEtpKey();

                    // This uses the same list URL as loadPubAccounts, but the token travels as a
                    // query parameter, and the wanted ids go in pubIds as the string
                    // JUMPHelper.toString makes of the list.
                    String url = String.format(YZIMSettings.getInstance().getLoadPubaccountListUrl(), etpKey, appKey, user);
                    Map<String, String> map = new HashMap<>();
                    map.put("pubIds", JUMPHelper.toString(ids));
                    map.put("token", token);

                    String extendUrlParam = UrlHelper.plusExtendUrlParam(url, map);
                    YZHttpClient.get().url(extendUrlParam).build().execute(new StringCallback() {
                         @Override
                         public void onError(Request request, Throwable throwable) {
                              YYIMLogger.d(TAG, "loadPubaccountList", throwable);
                              if (yyimCallBack != null) {
                                   // When a callback was given, the same request is sent once more
                                   // with a null callback. That second attempt reports nothing,
                                   // and because its callback is null it starts no further retry.
                                   // The caller is told of the failure with 7009 right away,
                                   // without waiting for it.
                                   loadPubAccountList(ids, null);
                                   yyimCallBack.onError(7009, TextUtils.isEmpty(throwable.getMessage()) ? "获取公众号列表失败" : throwable.getMessage());
                              }
                         }


                         @Override
                         public void onSuccess(String response) {
                              if (yyimCallBack != null) {
                                   // The raw response string is handed over unparsed, and nothing
                                   // is stored locally.
                                   yyimCallBack.onSuccess(response);
                              }
                         }
                    }, true);


               }

               @Override
               public void onProgress(int i, String s) {

               }

               @Override
               public void onError(int i, String s) {
                    if (yyimCallBack != null) {
                         yyimCallBack.onError(i, s);
                    }
               }
          });
     }

     /**
      * 获取公众号详情
      *
      * @param pubaccountId
      */
     public void loadPubAccountInfo(final String pubaccountId) {
          YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
               @Override
               public void onSuccess(final String token) {

                    String user = YYIMSessionManager.getInstance().getUserId();
                    String etpKey = YZIMSettings.getInstance().getEtpKey();
                    String appKey = YZIMSettings.getInstance().getAppKey();

                    // The info URL takes the enterprise key, the app key, the id exactly as passed
                    // and the user id. The token is added as a query parameter.
                    String url = String.format(YZIMSettings.getInstance().getPubaccountInfoUrl(), etpKey, appKey, pubaccountId, user);

                    BaseBuilder baseBuilder = YZHttpClient.get().url(url);
                    baseBuilder.addParams("token", token);
                    baseBuilder.build().execute(new StringCallback() {
                         @Override
                         public void onError(Request request, Throwable throwable) {
                              // Failures are only logged, since this method has no callback.
                              YYIMLogger.d(TAG, "getPubAccountInfo", throwable);
                         }

                         @Override
                         public void onSuccess(String response) {
                              final YYPubAccountInfo object = JSON.parseObject(response, YYPubAccountInfo.class);
                              // A response that parses to null, or that has no data, changes
                              // nothing locally.
                              if (object != null && object.getData() != null) {
                                   YZIMDBHandler.getInstance().executeTransactionSync(new Runnable() {
                                        @Override
                                        public void run() {
                                             YYPubAccount pubAccount = new YYPubAccount(object.getData());
                                             // This is an update-or-insert. The row is matched on
                                             // the current full user id and the account's full id,
                                             // taken from the returned jid. If the update touches
                                             // no rows, the account is inserted, so repeated loads
                                             // do not duplicate it.
                                             if (YZIMDBHandler.getInstance().update(PubAccountDBTable.CONTENT_URI, pubAccount.toContentValues(), "user_id =? and account_id =? "
                                                     , new String[]{YYIMSessionManager.getInstance().getFullUserId(), JUMPHelper.getFullId(JUMPHelper.getBareId(object.getData().getJid()))}) == 0) {
                                                  YZIMDBHandler.getInstance().insert(PubAccountDBTable.CONTENT_URI, pubAccount.toContentValues());
                                             }

                                             ContentValues cv = object.getData().toMenuContentValues();
                                             // The stored menu is replaced only when the data
                                             // yields menu values; otherwise the old menu row
                                             // stays.
                                             if (cv != null) {
                                                  YZIMDBHandler.getInstance().delete(PubAccountMenuDBTable.CONTENT_URI, "account_id =?", new String[]{JUMPHelper.getFullId(JUMPHelper.getBareId(object.getData().getJid()))});
                                                  YZIMDBHandler.getInstance().insert(PubAccountMenuDBTable.CONTENT_URI, cv);
                                             }

                                             // All stored tags for the account are deleted before
                                             // the returned ones are added, so the local tags end
                                             // up matching the response. A null tag list leaves
                                             // the account with no tags.
                                             YZIMDBManager.pubAccount().delPubAccountTag(JUMPHelper.getBareId(object.getData().getJid()));
                                             if (object.getData().getTag() != null) {
                                                  for (String tag : object.getData().getTag()) {
                                                       YZIMDBManager.pubAccount().addPubAccountTag(JUMPHelper.getBareId(object.getData().getJid()), tag);
                                                  }
                                             }
                                             // Listeners are notified inside the transaction,
                                             // after every write to the account, menu and tag
                                             // tables.
                                             YYIMDBNotifier.getInstance().notifyPubAccounts();
                                        }
                                   });
                              }
                         }
                    }, true);
               }

               @Override
               public void onProgress(int i, String s) {

               }

               // A token failure is ignored here: nothing is logged and no request is made.
               @Override
               public void onError(int i, String s) {

               }
          });
     }


     /**
      * 根据关键字搜索
      *
      * @param searchKey
      * @param back
      */
     public void searchPubAccountByKey(String searchKey, YYIMCallBack back) {
          List<YYPubAccount> pubAccountList = new ArrayList<YYPubAccount>();
          PubaccountSearchRequestPacket packet = new PubaccountSearchRequestPacket(searchKey);
          try {
               // nextResultOrThrow blocks until the reply arrives or an exception is thrown.
               // Because of that, the callback runs on the calling thread before this method
               // returns.
               PubaccountSearchResultPacket result = (PubaccountSearchResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
               if (result != null) {
                    List<PubaccountItem> items = result.getItems();

                    for (PubaccountItem item : items) {
                         YYPubAccount pubAccount = new YYPubAccount(item);
                         pubAccountList.add(pubAccount);
                    }
               }
               // Both a null result and an empty item list end here with code 1010, so onSuccess
               // never receives an empty list.
               if (pubAccountList.size() <= 0) {
                    if (back != null) {
                         back.onError(1010, "未查到数据");
                    }
                    return;
               }

               if (back != null) {
                    back.onSuccess(pubAccountList);
               }

          } catch (JUMPException.NoResponseException nre) {
               if (back != null) {
                    back.onError(2000, "服务器未响应");
               }
          } catch (JUMPException.NotConnectedException nce) {
               if (back != null) {
                    back.onError(4001, "未连接");
               }
          } catch (Exception e) {
               if (back != null) {
                    back.onError(0, e.getMessage());
               }
          }
     }

     /**
      * 关注公众号
      *
      * @param pubAccountId
      * @param back
      */
     public void followPubAccount(String pubAccountId, YYIMCallBack back) {
          PresencePacket packet = new PresencePacket();
          packet.setType(PresencePacket.Type.subscribe);
          // The target jid comes from JUMPHelper.processPubAccountId, the same conversion
          // removePubAccount uses.
          packet.setTo(JUMPHelper.processPubAccountId(pubAccountId));

          try {
               PresencePacket result = (PresencePacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
               // Only a reply of type subscribed counts as success; any other type gives code 0.
               // This method has no NoResponseException branch, so a missing reply falls through
               // to the general catch, also with code 0.
               if (result.getType().equals(PresencePacket.Type.subscribed)) {
                    if (back != null) {
                         back.onSuccess("关注成功");
                    }
               } else {
                    if (back != null) {
                         back.onError(0, "关注失败");
                    }
               }
          } catch (JUMPException.NotConnectedException nce) {
               if (back != null) {
                    back.onError(4001, "未连接");
               }
          } catch (Exception e) {
               if (back != null) {
                    back.onError(0, e.getMessage());
               }
          }
     }


     /**
      * 请求公众号列表
      */
     public void loadPubAccouts() {
          try {
               PubaccountItemsRequestPacket packet4Load = new PubaccountItemsRequestPacket();
               //设置包ID列表
               PubAccountHandler.getInstance().setPubaccountListPacketId(packet4Load.getId());
               // sendPacket does not wait for the reply, and this method has no callback. Send
               // failures are only logged.
               JUMPManager.getInstance().getConnection().sendPacket(packet4Load);
          } catch (Exception e) {
               YYIMLogger.d(TAG, e);
          }
     }


     /**
      * 取消关注公众号
      *
      * @param pubAccountId
      * @param back
      */
     public void removePubAccount(String pubAccountId, YYIMCallBack back) {
          String jid = JUMPHelper.processPubAccountId(pubAccountId);
          try {
               // The unsubscribe presence is built directly from the converted jid and type, and
               // the reply is awaited the same way as in followPubAccount.
               PresencePacket packet4sub = new PresencePacket(jid, PresencePacket.Type.unsubscribe);
               PresencePacket result = (PresencePacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet4sub).nextResultOrThrow();
               // Only a reply of type unsubscribed counts as success, and the caller then receives
               // null.
               if (result.getType().equals(PresencePacket.Type.unsubscribed)) {
                    if (back != null) {
                         back.onSuccess(null);
                    }
               } else {
                    if (back != null) {
                         // Any other reply type gives 7001. The exception branches below use the
                         // same codes as the search call.
                         back.onError(7001, "取消关注失败");
                    }
               }
          } catch (JUMPException.NoResponseException nre) {
               if (back != null) {
                    back.onError(2000, "服务器未响应");
               }
          } catch (JUMPException.NotConnectedException nce) {
               if (back != null) {
                    back.onError(4001, "未连接");
               }
          } catch (Exception e) {
               if (back != null) {
                    back.onError(0, e.getMessage());
               }
          }
     }

}
