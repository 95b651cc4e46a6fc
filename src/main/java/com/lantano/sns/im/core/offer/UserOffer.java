/*
 * Searches for, loads and edits user profiles. User search and vCard get and set go over the
 * JUMPManager packet connection. User tags are set and removed through token-authorized HTTP
 * calls, and on success the change is copied into the local user table. Search and load block
 * until the server replies, updateUser only sends, and the tag methods first get a token from
 * YYIMSessionManager and then finish asynchronously through the callback.
 */
package com.lantano.sns.im.core.offer;

import android.text.TextUtils;

import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.core.YYIMSessionManager;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYSearchEntity;
import com.lantano.sns.im.entity.YYUser;
import com.lantano.sns.im.http.Request;
import com.lantano.sns.im.http.YZHttpClient;
import com.lantano.sns.im.http.utils.builder.BaseBuilder;
import com.lantano.sns.im.http.utils.builder.PostStringBuilder;
import com.lantano.sns.im.http.utils.callback.StringCallback;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.UrlHelper;
import com.yonyou.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.yonyou.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.search.result.UserSearchResultPacket;
import com.yonyou.uap.sns.protocol.packet.IQ.vcard.VCardPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jump.JUMPException;

/**
 * 用户管理
 */
public class UserOffer extends PacketOffer {

	public static final String TAG = "UserOffer";
	
	 
	/**
	 * Created when the class loads; getInstance returns this object.
	 */
	public static UserOffer instance = new UserOffer();
	
	private UserOffer() { 
	}
	
	public static UserOffer getInstance() {
		return instance;
	}
	
	
	/**
	 * 搜索用户（结果中排除当前用户）
	 */
	public List<YYSearchEntity> searchUserByKey(String key,YYIMCallBack callBack) {

		// Starts empty and is returned even when a failure is reported through the callback, so
		// the return value alone cannot tell "no match" from an error.
		List<YYSearchEntity> result = new ArrayList<YYSearchEntity>();
		List<UserItem> items = null;
		
		try {
			
			UserSearchRequestPacket req = new UserSearchRequestPacket(key);
			UserSearchResultPacket response = (UserSearchResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(req).nextResultOrThrow();
			
			items = response.getItems();
			
			if (items != null) {
				for (UserItem item : items) {
					YYSearchEntity searchEntity = new YYSearchEntity(item);
					// The signed-in user's own entry is dropped. If that leaves nothing, the
					// callback gets 1010 even though the server did answer.
					if (!searchEntity.getId().equals(YYIMSessionManager.getInstance().getUserId())) {
						result.add(searchEntity);
					}
				}
			}

			if (callBack != null) {
				if (result.size() > 0) {
					callBack.onSuccess(result);
				} else {
					callBack.onError(1010, "未查到数据");
				}
			}
			
		} catch (JUMPException.NoResponseException e) {
			YYIMLogger.d(e);
			if (callBack != null) {
				callBack.onError(2000, "服务器未响应");
			}
		} catch (JUMPException.NotConnectedException e) {
			YYIMLogger.d(e);
			if (callBack != null) {
				callBack.onError(4001, "未连接");
			}
		} catch (Exception e) {
			YYIMLogger.d(e);
			if (callBack != null) {
				callBack.onError(0,e.getMessage());
			}
		}
		
		return result;
	}
	
	/**
	 * 向服务器取一个用户的名片（由 UserHandler 存入本地用户表）
	 *
	 * @return -1 表示成功，否则为错误码
	 */
	public int loadUser(String userId,YYIMCallBack ccb) {
		// -1 means success. A missing reply has no catch of its own and falls into the generic
		// branch, which gives 0; a lost connection gives 4001. On success the callback receives a
		// YYUser built from the returned vCard.
		int result = -1;
		YYUser user = null;
		try {
			VCardPacket getvcard = new VCardPacket();
			getvcard.setType(VCardPacket.Type.get);
			getvcard.setTo(JUMPHelper.processUserId(userId));
			VCardPacket vcard = JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(getvcard).nextResultOrThrow();
			// UserHandler's listener stores the answer in the user table, as it does every vCard.
			user = new YYUser(vcard);
		} catch (JUMPException.NotConnectedException e) {
			YYIMLogger.d(TAG,"load User faild!",e);
			result = 4001;
		} catch (Exception e) {
			YYIMLogger.d(TAG,"load User faild!",e);
			result = 0;
		}
		if (ccb != null) {
			if (result >= 0) {
				ccb.onError(result, "");
			} else {
				ccb.onSuccess(user);
			}
		}
		return result;
	}

	
	/**
	 * 修改用户信息
	 */
	public void updateUser(YYUser user,YYIMCallBack callBack) {
		
		try {
			// Sent without waiting for a server reply, so onSuccess only means that sendPacket
			// returned. The vCard contents come from user.toVcardEntity().
			VCardPacket upvcard = new VCardPacket(user.toVcardEntity());
			upvcard.setType(VCardPacket.Type.set);
			JUMPManager.getInstance().getConnection().sendPacket(upvcard);
			if(callBack != null) callBack.onSuccess(null);
		} catch (JUMPException.NotConnectedException e) {
			YYIMLogger.d(TAG,"update User faild!",e);
			if(callBack != null) callBack.onError(4001, "未连接");
		} catch (Exception e) {
			YYIMLogger.d(TAG,"update User faild!",e);
			if(callBack != null) callBack.onError(0, e.getMessage());
		}
	}

	/**
	 * 设置用户标签
	 */
	public void setUserTag(final String userId, final List<String> tags, final YYIMCallBack yyimCallBack) {
		// Same token-then-HTTP flow as RosterOffer.setRosterTag, but the URL template takes only
		// the etp key, the app key and the user's bare id. HTTP failures are reported as 9004.
		YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
			@Override
			public void onSuccess(String token) {
				String etpkey = YZIMSettings.getInstance().getEtpKey();
				String appkey = YZIMSettings.getInstance().getAppKey();
				String finalUrl = String.format(YZIMSettings.getInstance().getUserTagUrl(), etpkey, appkey,
						JUMPHelper.getBareId(userId));
				PostStringBuilder builder = YZHttpClient.postString();
				JSONObject requestObj = new JSONObject();
				try {
					// The tags are sent as a JSON array of strings. On a JSONException the body is
					// sent without a tag field.
					requestObj.put("tag", new JSONArray(tags));
				} catch (JSONException e) {
				}

				builder.mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(requestObj.toString())
						.addHeader("Authorization", token).url(finalUrl);
				builder.build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Throwable e) {
						YYIMLogger.d(UserOffer.TAG, e);
						if (yyimCallBack != null) {
							yyimCallBack.onError(9004,TextUtils.isEmpty(e.getMessage())?"设置用户tag失败":e.getMessage());
						}

					}

					@Override
					public void onSuccess(String response) {
						// Local tags are stored under userId exactly as it was passed in, while
						// the URL uses its bare form.
						for (String tag : tags) {
							YZIMDBManager.user().addUserTag(userId, tag);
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
	 * 删除用户tag
	 */
	public void deleteUserTag(final String userid, final List<String> tags, final YYIMCallBack yyimCallBack) {
		YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
			@Override
			public void onSuccess(String token) {
				String etpkey = YZIMSettings.getInstance().getEtpKey();
				String appkey = YZIMSettings.getInstance().getAppKey();
				String finalUrl = String.format(YZIMSettings.getInstance().getUserTagUrl(), etpkey, appkey,
						JUMPHelper.getBareId(userid));
				Map<String,String> param = new HashMap<>();
				// The tags go as one JSON array string in the tag query parameter, for example
				// ["a","b"]. HTTP failures are reported as 9005, and local tags are removed only
				// on success.
				param.put("tag",String.valueOf(new JSONArray(tags)));
				finalUrl = UrlHelper.plusExtendUrlParam(finalUrl,param);
				BaseBuilder builder = YZHttpClient.delete().url(finalUrl);
				builder.addHeader("Authorization",token);
				builder.build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Throwable e) {
						YYIMLogger.d(UserOffer.TAG,e);
						if (yyimCallBack != null){
							yyimCallBack.onError(9005,TextUtils.isEmpty(e.getMessage())?"删除用户tag失败":e.getMessage());
						}
					}

					@Override
					public void onSuccess(String response) {
						for (String tag : tags) {
							YZIMDBManager.user().delUserTag(userid, tag);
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
}
