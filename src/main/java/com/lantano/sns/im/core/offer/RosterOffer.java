/*
 * Manages the signed-in user's contact roster in two ways: presence, roster and favorited-roster
 * packets sent on the JUMPManager connection, and token-authorized HTTP calls for contact tags.
 * Each server operation picks its packet type from YZIMSettings.isOneWayRosterRelationship().
 * One-way mode uses collect presences and FavoritedRosterPacket items, and two-way mode uses
 * subscribe presences and RosterPacket items. The local roster table in YZIMDBManager is read
 * before delete and rename, and is rewritten after getRosterItems and after tag calls succeed. The
 * synchronous methods return -1 for success or an error code, while the invite and rename methods
 * run on CommonThreadPoolExecutor and report only through the callback.
 */
package com.lantano.sns.im.core.offer;

import android.text.TextUtils;

import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYRoster;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.builder.PostStringBuilder;
import com.lantano.sns.im.http.utils.callback.StringCallback;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.UrlHelper;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.FavoritedRosterItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;
import com.yonyou.uap.sns.protocol.packet.IQ.favoritedroster.FavoritedRosterPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.request.RosterItemsRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.items.result.RosterItemsResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.roster.RosterPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket;
import com.yonyou.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jump.JUMPException;

/**
 * 联系人管理
 */
public class RosterOffer extends PacketOffer {

	public static final String TAG = "RosterOffer";
	
	
	// 静默实例化单例对象
	private static final RosterOffer instance = new RosterOffer();

	/** 使用私有构造器，防止被实例化 */
	private RosterOffer() {
	}

	/**
	 * 获取单例对象
	 */
	public static RosterOffer getInstance() {
		// The single instance is created when the class loads, and every call returns that same
		// object.
		return instance;
	}

	/**
	 * 添加联系人
	 * 单向模式发送收藏请求，否则发送订阅请求
	 * 
	 * @param rosterRemark 好友备注
	 * @return -1 表示成功，否则为错误码
	 */
	public int addRosterItem(final String userId, String rosterRemark, final YYIMCallBack callBack) {
		// -1 means success; the catch blocks replace it with 4001 when the connection is down or 0
		// for any other failure, and the callback branch below treats any non-negative value as an
		// error.
		int result = -1;

		try {
			// One-way mode sends a collect presence with no remark; two-way mode sends a subscribe
			// presence that carries the remark in its attributes map. Success only means
			// sendPacket returned, since no reply is awaited here.
			if (YZIMSettings.getInstance().isOneWayRosterRelationship()) {
				PresencePacket presence = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.collect);
				JUMPManager.getInstance().getConnection().sendPacket(presence);
			} else {
				PresencePacket presence = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.subscribe);
				Map<String, Object> rosterAttr = new HashMap<String, Object>();
				rosterAttr.put("rosterRemark", rosterRemark);
				presence.setAttributes(rosterAttr);
				JUMPManager.getInstance().getConnection().sendPacket(presence);
			}
		} catch (JUMPException.NotConnectedException e) {
			YYIMLogger.d(TAG, "presence subscribe faild!", e);
			result = 4001;
		} catch (Exception e) {
			YYIMLogger.d(TAG, "presence subscribe faild!", e);
			result = 0;
		}

		if (callBack != null) {
			// Example: a NotConnectedException leaves result at 4001, so the callback gets
			// onError(4001, "") and the method also returns 4001.
			if (result >= 0) {
				callBack.onError(result, "");
			} else {
				callBack.onSuccess(null);
			}
		}
		return result;
	}

	/**
	 * 删除联系人
	 * 
	 * @return -1 表示成功，否则为错误码
	 */
	public int deleteRosterItem(String userId) {

		// The contact must already be in the local roster table with a non-empty roster id;
		// otherwise 1007 is returned and the server is never contacted.
		YYRoster roster = YZIMDBManager.roster().queryRosterById(JUMPHelper.getBareId(userId));
		if (roster == null || TextUtils.isEmpty(roster.getRosterId())) {
			return 1007;
		}

		int result = -1;
		try {

			// Both branches block on nextResultOrThrow until the server answers, so a missing
			// reply becomes 2000 rather than success. This method does not remove anything from
			// the local table.
			if (YZIMSettings.getInstance().isOneWayRosterRelationship()) {
				FavoritedRosterPacket favorite = new FavoritedRosterPacket();
				FavoritedRosterItem item = new FavoritedRosterItem();
				item.setSubscription(FavoritedRosterItem.Subscription.remove);
				item.setJid(JUMPHelper.processUserId(userId));
				favorite.setFavoritedRosterItem(item);

				JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(favorite).nextResultOrThrow();

			} else {
				RosterPacket roster1 = new RosterPacket();
				RosterItem item = new RosterItem();
				item.setJid(JUMPHelper.processUserId(userId));
				item.setSubscription(String.valueOf(RosterItem.Subscription.remove));

				roster1.setItem(item);
				JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(roster1).nextResultOrThrow();

			}
		} catch (JUMPException.NoResponseException e) {
			YYIMLogger.d(e);
			result = 2000;
		} catch (JUMPException.NotConnectedException e) {
			YYIMLogger.d(e);
			result = 4001;
		} catch (Exception e) {
			YYIMLogger.d(e);
			result = 0;
		}
		return result;
	}

	/**
	 * 获取所有联系人
	 */
	public List<YYRoster> getRosterItems() {
		// Stays null when the request or the cast of the reply fails, so callers can tell a failed
		// fetch (null) from an empty roster (empty list).
		List<YYRoster> result = null;
		try {
			RosterItemsRequestPacket req = new RosterItemsRequestPacket();
			RosterItemsResultPacket response = (RosterItemsResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(req).nextResultOrThrow();
			result = new ArrayList<YYRoster>();
			// These are the ids stored locally; each id the server still reports is removed from
			// this list below, so whatever remains is a local contact the server no longer has.
			List<String> rosterIds = YZIMDBManager.roster().querySelfRostersId();
			if (YZIMSettings.getInstance().isOneWayRosterRelationship()) {
				if (response.getFavoritedItems() != null) {
					for (FavoritedRosterItem item : response.getFavoritedItems()) {
						result.add(new YYRoster(item));
					}
				}
			} else {
				if (response.getItems() != null) {
					for (RosterItem item : response.getItems()) {
						// In two-way mode a contact is kept only when its subscription is both, or
						// when a request is pending in either direction (ask or recv equal to 1).
						// In one-way mode every favorited item is kept.
						if ((item.getSubscription() != null && item.getSubscription().equals(String.valueOf(RosterItem.Subscription.both))) || item.getAsk() == 1 || item.getRecv() == 1) {
							result.add(new YYRoster(item));
						}
					}
				}
			}
			// Example: local ids [a, b, c] and server contacts a and b leave rosterIds as [c], so
			// a and b are bulk-updated and c is deleted. An empty server reply passes every local
			// id to deleteRosters.
			for (YYRoster roster : result) {
				rosterIds.remove(roster.getRosterId());
			}
			if (!result.isEmpty()) {
				YZIMDBManager.roster().bulkUpdateRosters(result);
			}
			if (!rosterIds.isEmpty()) {
				YZIMDBManager.roster().deleteRosters(rosterIds);
			}
		} catch (Exception e) {
			YYIMLogger.d(TAG, e);
		}
		return result;
	}

	/**
	 * Obtains a session token first, then POSTs the whole tag list for one contact. Local tags are
	 * added only after the server accepts the request. A token failure keeps its own code and
	 * description, and an HTTP failure is reported as 9006.
	 */
	public void setRosterTag(final  String rosterId, final List<String> tags, final YYIMCallBack yyimCallBack) {
		YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
			@Override
			public void onSuccess(String token) {
				String etpkey = YZIMSettings.getInstance().getEtpKey();
				String appkey = YZIMSettings.getInstance().getAppKey();
				String userId = YYIMSessionManager.getInstance().getUserId();
				// The URL template from settings takes four values in this order: etp key, app
				// key, the current user's id and the contact's bare id.
				String finalUrl = String
					.format(YZIMSettings.getInstance().getRosterTagUrl(), etpkey, appkey, userId, JUMPHelper.getBareId(rosterId));
				PostStringBuilder builder = YZHttpClient.postString();
				JSONObject requestObj = new JSONObject();
				try {
					// The tags are wrapped in a JSONArray, one element per tag. If that throws,
					// the body is sent without a tag field.
					requestObj.put("tag", new JSONArray(tags));
				} catch (JSONException e) {}

				builder.mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(requestObj.toString()).addHeader("Authorization", token)
					.url(finalUrl);
				builder.build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Throwable e) {
						YYIMLogger.d(RosterOffer.TAG, e);
						if (yyimCallBack != null) {
							yyimCallBack.onError(9006,
								TextUtils.isEmpty(e.getMessage()) ? "设置好友tag 失败" : e.getMessage());
						}
					}

					@Override
					public void onSuccess(String response) {
						// Each tag is added to the local roster tag table one at a time, using the
						// same list that was sent in the request body.
						for (String tag : tags) {
							YZIMDBManager.roster().addRotsterTag(rosterId, tag);
						}
						if (yyimCallBack != null) {
							yyimCallBack.onSuccess(null);
						}
					}
				});
			}

			@Override
			public void onProgress(int i, String s) {

			}

			@Override
			public void onError(int code, String description) {
				if (yyimCallBack != null) {
					yyimCallBack.onError(code, description);
				}
			}
		});

	}


	/**
	 * Works like setRosterTag but uses HTTP DELETE, passing the tag list as a query parameter
	 * instead of a body. Matching local tags are removed only after the server succeeds, and HTTP
	 * failures are reported as 9007.
	 */
	public void delRotserTag(final String rosterId, final List<String> tags, final YYIMCallBack yyimCallBack) {
		YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
			@Override
			public void onSuccess(String token) {
				String etpkey = YZIMSettings.getInstance().getEtpKey();
				String appkey = YZIMSettings.getInstance().getAppKey();
				String userId = YYIMSessionManager.getInstance().getUserId();
				String finalUrl = String
					.format(YZIMSettings.getInstance().getRosterTagUrl(), etpkey, appkey, userId, JUMPHelper.getBareId(rosterId));
				Map<String,String>  paraMap = new HashMap<>();
				// Example: tags ["a", "b"] become the single value ["a","b"], which UrlHelper
				// appends to the formatted URL under the name tag.
				paraMap.put("tag",String.valueOf(new JSONArray(tags)));
				finalUrl = UrlHelper.plusExtendUrlParam(finalUrl,paraMap);
				BaseBuilder builder = YZHttpClient.delete().url(finalUrl);
				builder.addHeader("Authorization",token);
				builder.build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Throwable e) {
						YYIMLogger.d(RosterOffer.TAG,e);
						if (yyimCallBack != null){
							yyimCallBack.onError(9007,TextUtils.isEmpty(e.getMessage())?"删除联系人tag失败":e.getMessage());
						}
					}

					@Override
					public void onSuccess(String response) {
						for (String tag : tags){
							YZIMDBManager.roster().delRosterTag(rosterId,tag);
						}
						if (yyimCallBack != null){
							yyimCallBack.onSuccess(null);
						}
					}
				});
			}

			@Override
			public void onProgress(int i, String s) {

			}

			@Override
			public void onError(int code, String description) {
				if (yyimCallBack != null){
					yyimCallBack.onError(code,description);
				}
			}
		});
	}


	/**
	 * 发送联系人同步
	 * 
	 * @param addItemList 新增的联系人
	 * @param removeItemList 移除的联系人
	 */
	public void sendSyncRosterPacket(List<YYRoster> addItemList, List<YYRoster> removeItemList) {
		YYIMLogger.v(TAG, "sendSyncRosterPacket");

		// Nothing is sent when both lists are null or empty. An added contact carries a JID built
		// from its roster id plus its name, and a removed one carries only the JID. Send failures
		// are logged and never reported to the caller.
		if ((addItemList != null && addItemList.size() > 0) || (removeItemList != null && removeItemList.size() > 0)) {
			RosterIncrementalSyncPacket packet = new RosterIncrementalSyncPacket();
			if (addItemList != null && addItemList.size() > 0) {
				for (YYRoster item : addItemList) {
					RosterSyncItem sync = new RosterSyncItem();
					sync.setJid(JUMPHelper.produceJidFromCustomer(item.getRosterId()));
					sync.setName(item.getName());

					packet.addItem(sync);
				}
			}
			if (removeItemList != null && removeItemList.size() > 0) {
				for (YYRoster item : removeItemList) {
					packet.addRemove(JUMPHelper.produceJidFromCustomer(item.getRosterId()));
				}
			}

			try {
				JUMPManager.getInstance().getConnection().sendPacket(packet);
			} catch (Exception e) {
				YYIMLogger.d(e);
			}
		}
	}

	/**
	 * 联系人请求同意
	 */
	public void acceptRosterInvite(final String userId, final YYIMCallBack yyimCallBack) {
		YYIMLogger.v(TAG, "acceptRosterInvite");
		// Runs on the shared thread pool so the caller is not blocked. The callback is therefore
		// invoked from a pool thread, and success is reported as soon as sendPacket returns,
		// without waiting for a server reply.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				PresencePacket presence = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.subscribed);
				try {
					JUMPManager.getInstance().getConnection().sendPacket(presence);
					if (yyimCallBack != null) {
						yyimCallBack.onSuccess(null);
					}
				} catch (JUMPException.NotConnectedException e) {
					YYIMLogger.d(TAG, "presence subscribe faild!", e);
					if (yyimCallBack != null) {
						yyimCallBack.onError(4001, "未连接");
					}
				} catch (Exception e) {
					YYIMLogger.d(TAG, "presence subscribe faild!", e);
					if (yyimCallBack != null) {
						yyimCallBack.onError(0, e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * 联系人请求拒绝
	 */
	public void refuseRosterInvite(final String userId, final YYIMCallBack yyimCallBack) {
		YYIMLogger.v(TAG, "refuseRosterInvite");
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Same flow as acceptRosterInvite, except that the presence type is unsubscribed.
				PresencePacket presence = new PresencePacket(JUMPHelper.processUserId(userId), PresencePacket.Type.unsubscribed);
				try {
					JUMPManager.getInstance().getConnection().sendPacket(presence);
					if (yyimCallBack != null) {
						yyimCallBack.onSuccess(null);
					}
				} catch (JUMPException.NotConnectedException e) {
					YYIMLogger.d(TAG, "presence subscribe faild!", e);
					if (yyimCallBack != null) {
						yyimCallBack.onError(4001, "未连接");
					}
				} catch (Exception e) {
					YYIMLogger.d(TAG, "presence subscribe faild!", e);
					if (yyimCallBack != null) {
						yyimCallBack.onError(0, e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * 重命名联系人
	 */
	public void renameRoster(final String userId, final String name, final YYIMCallBack callBack) {
		YYIMLogger.v(TAG, "renameRoster");
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				YYRoster user = YZIMDBManager.roster().queryRosterById(JUMPHelper.getBareId(userId));
				int result = -1;
				// The server is contacted only when the contact exists locally with a roster id
				// and the new name is non-null and differs from the stored name. In every other
				// case result stays -1 and the callback reports success without any request being
				// sent.
				if (user != null && !TextUtils.isEmpty(user.getRosterId()) && name != null && !name.equals(user.getName())) {
					try {
						if (YZIMSettings.getInstance().isOneWayRosterRelationship()) {
							FavoritedRosterPacket favorite = new FavoritedRosterPacket();
							FavoritedRosterItem item = new FavoritedRosterItem();
							item.setSubscription(FavoritedRosterItem.Subscription.favorite);
							item.setJid(JUMPHelper.processUserId(userId));
							item.setName(name);
							favorite.setFavoritedRosterItem(item);

							JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(favorite).nextResultOrThrow();
						} else {
							RosterPacket roster = new RosterPacket();
							RosterItem item = new RosterItem();
							List<String> groupList = new ArrayList<String>();
							// The stored groups are a comma-separated string that is split into
							// the item's group list; for example "friends,work" becomes [friends,
							// work].
							Collections.addAll(groupList, user.getGroups().split(","));
							item.setGroups(groupList);
							item.setJid(JUMPHelper.processUserId(user.getId()));
							item.setName(name);
							roster.setItem(item);

							JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(roster).nextResultOrThrow();
						}
					} catch (JUMPException.NoResponseException e) {
						YYIMLogger.d(e);
						result = 2000;
					} catch (JUMPException.NotConnectedException e) {
						YYIMLogger.d(e);
						result = 4001;
					} catch (Exception e) {
						YYIMLogger.d(e);
						result = 0;
					}
				}

				// A negative result means no exception was caught. Any caught code (2000, 4001 or
				// 0) is passed to onError with the description "unknown".
				if (result < 0) {
					if (callBack != null) {
						callBack.onSuccess(null);
					}
				} else {
					if (callBack != null) {
						callBack.onError(result, "unknown");
					}
				}
			}
		});

	}
}
