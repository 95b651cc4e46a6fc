/*
 * Decides whether an incoming chat message should alert the user, then posts a status-bar
 * notification and/or plays a sound and vibrates. notifyChatMsg combines the global settings (push
 * disabled, remind flag, the no-interruption time window, silence mode) with per-chat and
 * per-group no-disturb flags from the database. When the message passes, a notification is posted
 * only while the app is in the background; the sound and vibration depend on the peer's notify
 * setting. sendNotification builds the title, text, id and click intent, preferring values from
 * the configured YYMessageNotifyListener and falling back to built-in texts and the launch intent;
 * send then posts the notification. Preview mode gives each sender a separate notification, while
 * the other mode shows one summary, and each mode cancels the other's notifications.
 */
package com.lantano.sns.im.control.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.core.YYIMChat;
import com.lantano.sns.im.core.YZIMChatServer;
import com.lantano.sns.im.db.YZIMDBManager;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.entity.YYMessagePubContent;
import com.lantano.sns.im.entity.YYPubAccount;
import com.lantano.sns.im.entity.YYUser;
import com.lantano.sns.im.listener.YYMessageNotifyListener;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 统一的消息通知提示服务。目前主要支持：<br>
 * 1）设置消息静音模式<br>
 * 2）设置免打扰时间段，在这个时间段内不进行提示<br>
 * 3）发送通知消息栏<br>
 * 4）通知声音和震动
 * 
 * 
 */
public class YYIMNotifier {

	private static final String TAG = "YYIMNotifier";
	/**
	 * sendNotification picks entries by position, so the order matters; entry 5 holds the %1 and
	 * %2 placeholders for the user count and the message count.
	 */
	private static final String[] NOTIFY_MESSAGE = {"发来一段文字", "[图片]", "[语音]", "[文件]", "[位置]", "%1个联系人发来%2条消息","[多图文消息]",
			"[单图文消息]", "[分享消息]","[视频聊天消息]","[自定义消息]","[红包]","[小视频]","[视频]","[荣耀红包]","[聊天记录]"};
	private static YYIMNotifier instance = new YYIMNotifier();
	
	/**
	 * Fixed id of the summary notification used when preview is off; it is cancelled whenever a
	 * per-sender notification is posted.
	 */
	private int DEFAULT_REQUEST_CODE = 6292872;//统一标识
	/**
	 * Ids of the per-sender notifications posted in preview mode; cancelNotificaton cancels each
	 * one when the summary is shown.
	 */
	private Set<Integer> requestCodes = new HashSet<Integer>();
	private MediaPlayer ringtone = null;
	private Vibrator vibrator = null;
	/**
	 * Time of the last sound or vibration, used by notifyOnNewMsg to allow at most one alert per 5
	 * seconds.
	 */
	private long lastNotifiyTime;
	private NotificationManager notificationManager;
	/**
	 * Read once at construction. Every getter below falls back to a default when it is null or
	 * when its call throws.
	 */
	private YYMessageNotifyListener messageNotifyListener;
	private Context appContext;
	private String appName;
	private String packageName;
	
	
	private YYIMNotifier() {
		appContext = YYIMChat.getInstance().getAppContext();
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		messageNotifyListener = YZIMSettings.getInstance().getMessageNotifyListener();
		appName = (String) appContext.getApplicationInfo().loadLabel(appContext.getPackageManager());
		packageName = appContext.getPackageName();
		
		vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public synchronized static YYIMNotifier getInstance() {
		return instance;
	}
	
	/**
	 * 统一处理消息通知
	 * 
	 * @param message
	 */
	public synchronized void notifyChatMsg(YYMessage message) {
		// 如果没关闭消息通知，需要声音或者震动提示的时候进行处理
		boolean messageRemind = YZIMSettings.getInstance().isMessageRemind();
		boolean noPush = YZIMSettings.getInstance().isNoPushMessage();
		// Any alert at all needs reminders on and push not disabled.
		boolean ret = !noPush && messageRemind;

		boolean isGroupChat = message.isGroupChat();
		boolean groupNoDistub = false;
		boolean isNoDisGroup = YZIMDBManager.chatGroup().IsChatGroupMsgNoDistub(message.getFromId());
		boolean atPersonal = message.isAT();// 群消息是否对自己有@标记
		// A message that @-mentions the user ignores the group's no-disturb flag; otherwise the
		// group's own flag applies.
		if (atPersonal) {
			groupNoDistub = false;
		} else {
			groupNoDistub = isNoDisGroup;
		}
		boolean isNoDisSingle = YZIMDBManager.chat().IsChatMsgNoDistub(message.getFromId());

		boolean isBackground = !JUMPHelper.isAppRunningForeground(appContext);
		// 是不是静默期间
		boolean isSilenceTime = isSilenceMode(message, isNoDisSingle);
        //免打扰模式
		boolean isNoInterptionFlag = YZIMSettings.getInstance().isNoInterrption();
		// The time window counts only when the no-interruption flag is on.
		boolean isNoDisTurb = isNoInterptionFlag && isInNoDisturbTime();

		// Any global block suppresses both the status-bar notification and the sound and
		// vibration.
		if (ret && !isNoDisTurb && !isSilenceTime) {
			if (!isGroupChat) {
				// 非群消息处理(单人聊天消息和系统消息通知)
				if (isNoDisSingle) {
					return;
				}
			} else {
				// 群组聊天消息通知
				if (groupNoDistub) {
					// 对应的群不提示
					return;
				}
			}
			// In the foreground no notification is posted, but the sound and vibration below are
			// still considered.
			if (isBackground) {
				YYIMLogger.d(TAG, "send notification!");
				sendNotification(message);
			}
			//声音和震动提示(判断消息发送方)
			String userId;
			// Direction 0 is treated as incoming, so the peer is the sender; otherwise the peer is
			// the recipient.
			if (message.getDirection() == 0) {
				userId = message.getFromId();// 接收来的
			} else {
				userId = message.getToId();// 对聊天的人
			}
			//是否开启聊天消息提醒(陌生人的消息)
			if (YZIMChatServer.getInstance().isUserMessageNotify(userId)) {
				notifyOnNewMsg();
			}
		}
	}

	/**
	 * 当前时间是否处于免打扰时间段内
	 * @return
     */
	private boolean isInNoDisturbTime(){
		int noInterruptionStartTimeH = YZIMSettings.getInstance().getNoInterrptionStartTimeH();
		int noInterruptionStartTimeM = YZIMSettings.getInstance().getNoInterrptionStartTimeM();
		int noInterruptionEndTimeH = YZIMSettings.getInstance().getNoInterrptionEndTimeH();
		int noInterruptionEndTimeM = YZIMSettings.getInstance().getNoInterrptionEndTimeM();
		//当设置的时间相同时，规定为全天免打扰
		if (noInterruptionStartTimeH ==noInterruptionEndTimeH&&noInterruptionStartTimeM==noInterruptionEndTimeM){
			return true;
		}
		Calendar nowTime = Calendar.getInstance();
		int nowHour = nowTime.get(Calendar.HOUR_OF_DAY);
		int nowMinute = nowTime.get(Calendar.MINUTE);
        //开始时间不晚于结束时间,不需要将结束时间延续到第二天
		if (noInterruptionStartTimeH<=noInterruptionEndTimeH
				&& (noInterruptionStartTimeH != noInterruptionEndTimeH || noInterruptionStartTimeM <= noInterruptionEndTimeM)){
			boolean noInterStartTime = (((nowHour > noInterruptionStartTimeH)||(nowHour == noInterruptionStartTimeH && nowMinute>=noInterruptionStartTimeM))?true:false);
			boolean noInterEndTime = (((nowHour < noInterruptionEndTimeH)||(nowHour == noInterruptionEndTimeH && nowMinute<noInterruptionEndTimeM))?true:false);
			return noInterStartTime && noInterEndTime;
		}else{
			boolean noInterStartTime = (((nowHour > noInterruptionStartTimeH)||(nowHour == noInterruptionStartTimeH && nowMinute>=noInterruptionStartTimeM))?true:false);
			boolean noInterEndTime = (((nowHour < noInterruptionEndTimeH)||(nowHour == noInterruptionEndTimeH && nowMinute<noInterruptionEndTimeM))?true:false);
			return noInterStartTime || noInterEndTime;
		}

	}

	// 静默模式逻辑
	private boolean isSilenceMode(YYMessage message, boolean isNoDistubChat){
		// The global silence flag is the default result.
		boolean isSilenceTime = YZIMSettings.getInstance().isSilenceMode();
		// Silence is lifted for a group message that @-mentions the user, and for a one-to-one
		// chat not marked no-disturb; group messages without an @ and other chat types keep the
		// global flag.
		if ((message.getChat_type().equals("groupchat") && message.isAT())
				|| (message.getChat_type().equals("chat") && !isNoDistubChat)){
			isSilenceTime = false;
		}
		return isSilenceTime;
	}

	/**
	 * 比较是是否在设置的时间段里边
	 * @return
	 */
	private boolean compileTime(int t1Hour, int t1Minute, int t2Hour, int t2Minute, int rH, int rM){
		// True only when r is strictly after t1 and strictly before t2. For t1 08:00, t2 10:00: r
		// 08:00 gives false and r 09:15 gives true.
		return (t1Hour<rH||(t1Hour==rH&&t1Minute<rM)) && (t2Hour>rH||(t2Hour==rH&&t2Minute>rM));
	}

	/**
	 *
	 * @param title
	 *            状态栏上面显示的标题。和内容。
	 * @param requestCode
	 *            用于创建唯一notification的id
	 * @param intent
	 *            点击通知后打开的新界面。
	 * @param num
	 *            新消息数量
	 */
	private void send(CharSequence title, CharSequence content, int requestCode, Intent intent, int num) {
		try {
			int icon = getIcon();
			int iconLevel = getIconLevel();

			// The icon and its level come from the listener, or fall back to the app icon and
			// level 0.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext).setSmallIcon(icon, iconLevel)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);
			// The request code also separates the PendingIntents, and FLAG_UPDATE_CURRENT makes a
			// later intent for the same code replace the earlier one's extras.
			PendingIntent contentIntent = PendingIntent.getActivity(appContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setContentTitle(title);
			builder.setContentText(content);
			builder.setContentIntent(contentIntent);
			Notification notification = builder.build();

			String mBuildModel = Build.MANUFACTURER;
			// On Xiaomi devices the unread count is written through reflection. If the field or
			// method is missing, the exception skips notify below, so nothing is posted.
			if (mBuildModel.equalsIgnoreCase("Xiaomi")) {
				// 小米手机特殊处理，通过反射设置小米系统的消息数
				Object mNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
				Method mMethod = mNotification.getClass().getDeclaredMethod("setMessageCount", Integer.TYPE);
				mMethod.invoke(mNotification, num);
			}

			// Posting with an id already in use replaces that notification rather than adding a
			// new one.
			notificationManager.notify(requestCode, notification);
		} catch (Exception e) {
			YYIMLogger.d(e.getMessage());
		}

	}

	/**
	 * 发送通知栏提示
	 * <p/>
	 * 开启预览时显示发消息方的名称和消息内容，否则显示未读消息汇总。
	 * 
	 * @param message
	 */
	private void sendNotification(YYMessage message) {
		try {

			// May be null; an empty title is replaced by the app name in both branches.
			String notiTitle = getNotifiTitle(message);// 标题
			String msgSum = ""; // 显示的消息条数
			String notifiContent = "";
			int requestCode = 0;// 通知实例的标识。通知的来源。通过它来告诉notification manager，是下面哪个地方发送的通知。

			if (YZIMSettings.getInstance().isNewmsgPreview()) {
				String chatterName = "";

				// The sender label gets a trailing colon and becomes the prefix of the built-in
				// text; if the lookup finds nothing, the prefix is empty.
				if (message.isGroupChat()) {
					YYUser groupMember = YZIMDBManager.user().queryUser(message.getOppoId());
					if (groupMember!=null){
						chatterName = groupMember.getName() + ":";
					}else{
						chatterName = "";
					}
				} else if (message.isSystemChat()) {// 系统消息
					chatterName = "系统消息:";
				} else if (message.isPubAccountChat()) {// 公众号消息
					YYPubAccount pubAccount = YZIMDBManager.pubAccount().queryPubAccount(message.getFromId());
					if (pubAccount!=null){
						chatterName = pubAccount.getName() + ":";
					}else{
						chatterName = "";
					}

				} else {
					YYUser chater = YZIMDBManager.user().queryUser(message.getFromId());
					if (chater!=null){
						chatterName = chater.getName() + ":";
					}else{
						chatterName = "";
					}
				}

				// title
				notiTitle = TextUtils.isEmpty(notiTitle) ? appName : notiTitle;
				// _content
				notifiContent = getNotifiMessage(message);
				// Built-in text is used only when the listener returns none. It is the sender
				// prefix plus either the message text or a placeholder, for example "name:[图片]"
				// for type 8.
				if (TextUtils.isEmpty(notifiContent)) {
					notifiContent = chatterName;// 设置消息来源
					int msgType = message.getType();// 类型
					switch (msgType) {
					case 2:// 文本
						if (message.getChatContent().getYyAppBusinessEntity() != null) {
							String type = message.getChatContent().getYyAppBusinessEntity().getExtend_type();
							// A text message whose business entity has the extend type
							// "honourMessage" shows entry 14 instead of its text.
							if (type != null && !TextUtils.isEmpty(type) && type.equals("honourMessage")) {
								notifiContent += NOTIFY_MESSAGE[14];
							} else {
								notifiContent += message.getChatContent().getMessage();
							}
						} else {
							notifiContent += message.getChatContent().getMessage();
						}
						break;
					case 4:// 文件
						notifiContent += NOTIFY_MESSAGE[3];
						break;
					case 8:// 图片
						notifiContent += NOTIFY_MESSAGE[1];
						break;
					case 10:// 视频
						// Type 10 shows entry 13 when the content is a video and entry 12
						// otherwise.
						if (message.getChatContent().isVideo()){
							notifiContent += NOTIFY_MESSAGE[13];
						}else{
							notifiContent += NOTIFY_MESSAGE[12];
						}
						break;
					case 32:// 图文
						// Adds the title of the first article flagged to show a cover picture; if
						// no article is flagged, only the sender prefix remains.
						List<YYMessagePubContent> contentList = new ArrayList<>();
						contentList.addAll(message.getChatContent().getPubContentMap());
						for (YYMessagePubContent pubContent : contentList) {
							if (pubContent.isShowCoverPic()) {
								notifiContent += pubContent.getTitle();
								break;
							}
						}
						break;
					case 64:// 语音
						notifiContent += NOTIFY_MESSAGE[2];
						break;
					case 128:// 位置
						notifiContent += NOTIFY_MESSAGE[4];// 位置信息
						break;
					case 256:// 分享消息
						notifiContent += NOTIFY_MESSAGE[8];
						break;
					case 512:// 自定义消息
						notifiContent += NOTIFY_MESSAGE[10];
						break;
					case 15:// 聊天记录
						notifiContent += NOTIFY_MESSAGE[15];
						break;
					case 16:
						// Type 16 appends the title of the single public-account article.
						YYMessagePubContent content = message.getChatContent().getMessagePubContent();
						notifiContent += content.getTitle();// 主题
						break;
					default:
						break;
					}

				}

				// 点击之后的跳转
				requestCode = this.getRequestCode(message.getFromId());
				requestCodes.add(requestCode);

				// 删除之前默认通知信息
				cancelDefaultNotification();

				int newMsgPrivateCount = 0;
				// Only send uses this count, and only on Xiaomi, so other devices skip the
				// database query and pass 0.
				if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
					newMsgPrivateCount = YZIMDBManager.recent().queryNewMessageCount(message.getFromId());// 未读条数
				}
				msgSum = String.valueOf(newMsgPrivateCount);// 设置消息未读条数

			} else {
				// 单聊：1个联系人发来3条消息
				// 群聊： 1个群发来3条消息
				notiTitle = TextUtils.isEmpty(notiTitle) ? appName : notiTitle;
				int newNotifyUserCount = getNewNotifyUserCount();// app所有会话信息里有多少个未读用户通知
				int newMessageAllCount = getNewMessageCountOfAll();// app未读总条数
				notifiContent = getNotifiTotal(message, newNotifyUserCount, newMessageAllCount);
				if (TextUtils.isEmpty(notifiContent)) {
					// For example, 2 users with 5 unread messages give "2个联系人发来5条消息".
					notifiContent = NOTIFY_MESSAGE[5].replaceFirst("%1", String.valueOf(newNotifyUserCount)).replaceFirst("%2",
							Integer.toString(newMessageAllCount));
				}

				msgSum = String.valueOf(newMessageAllCount);// 设置消息未读条数

				// 点击之后的跳转
				requestCode = DEFAULT_REQUEST_CODE;

				// 取消其他通知
				cancelNotificaton();
			}

			// Intent Info
			Intent responseIntent = getNotifiIntent(message);
			if (responseIntent == null) {
				// Without a listener intent, a tap opens the app's launch activity.
				responseIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
			}
			send(notiTitle, notifiContent, requestCode, responseIntent, Integer.parseInt(msgSum));

		} catch (Exception e) {
			YYIMLogger.d(e.getMessage());
		}

	}

	private int getIconLevel() {
		// Level 0 is returned when there is no listener or when it throws.
		if (messageNotifyListener != null) {
			try {
				return messageNotifyListener.getNotificationIconLevel();
			} catch (Exception e) {
				YYIMLogger.d(e);
				return 0;
			}
		} else {
			return 0;
		}
	}

	private int getIcon() {
		int icon = 0;
		if (messageNotifyListener != null) {

			try {
				icon = messageNotifyListener.getNotificationIcon();
				// A listener that returns 0 means no custom icon, so the app icon is used.
				if (icon == 0) {
					icon = appContext.getApplicationInfo().icon;
				}
			} catch (Exception e) {
				YYIMLogger.d(e);
				icon = appContext.getApplicationInfo().icon;
			}
		} else {
			icon = appContext.getApplicationInfo().icon;
		}
		return icon;
	}

	/**
	 * 
	 * @return 用户指定标题
	 */
	private String getNotifiTitle(YYMessage message) {
		// Null tells sendNotification to fall back to the app name.
		String notifiTitle = null;
		if (messageNotifyListener != null) {
			try {
				notifiTitle = messageNotifyListener.getNotificationTitle(message);
			} catch (Exception e) {
				YYIMLogger.d(e);
			}
		}
		return notifiTitle;
	}

	/**
	 * 
	 * @return app所有会话信息里,有多少个未读用户通知
	 */
	private int getNewNotifyUserCount() {
		return YZIMDBManager.recent().queryNewNotifyUserCount();
	}

	/**
	 * app未读总消息条数
	 * 
	 * @return app总未读消息条数
	 */
	private int getNewMessageCountOfAll() {
		return YZIMDBManager.recent().queryNewMessageCount();
	}

	/**
	 * 
	 * @return 用户通知主内容
	 */
	private String getNotifiTotal(YYMessage msg, int newNotifyUserCount, int newMessageAllCount) {
		// Null or empty makes sendNotification build the built-in count text.
		String notifiContent = null;
		if (messageNotifyListener != null) {
			try {
				notifiContent = messageNotifyListener.getNotificationTotal(msg, newNotifyUserCount, newMessageAllCount);
			} catch (Exception e) {
				YYIMLogger.d(e);
			}
		}
		return notifiContent;
	}

	/**
	 * 
	 * @return 用户通知单条内容主体
	 */
	private String getNotifiMessage(YYMessage message) {
		// Null or empty makes sendNotification build the sender prefix and placeholder text.
		String notifiContent = null;
		if (messageNotifyListener != null) {
			try {
				notifiContent = messageNotifyListener.getNotificationMessage(message);
			} catch (Exception e) {
				YYIMLogger.d(e);
			}
		}
		return notifiContent;

	}

	/**
	 * 点击消息通知，用户自己定义跳转向哪
	 * 
	 * @param message
	 * @return
	 */
	private Intent getNotifiIntent(YYMessage message) {
		// Null makes sendNotification fall back to the launch intent.
		Intent reIntent = null;
		if (messageNotifyListener != null) {
			try {
				reIntent = messageNotifyListener.getNotificationResponse(message);
			} catch (Exception e) {
				YYIMLogger.d(e);
			}
		}
		return reIntent;
	}

	/**
	 * 手机震动和声音提示
	 */
	public void notifyOnNewMsg() {
		try {
			// 避免在短时间内播放多次声音影响用户体验
			if ((System.currentTimeMillis() - lastNotifiyTime) < 5000) {
				return;
			}
			lastNotifiyTime = System.currentTimeMillis();

			AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
			boolean vibrate;
			boolean ring;
			// Silent mode gives neither alert, vibrate mode only vibration, and normal or any
			// unknown mode both; the user's settings can still turn each one off.
			switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				vibrate = false;
				ring = false;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				vibrate = true;
				ring = false;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				vibrate = true;
				ring = true;
				break;
			default:
				vibrate = true;
				ring = true;
			}
			if (vibrate && YZIMSettings.getInstance().isNewmsgVibration()) {
				// 震动
				vibrator.vibrate(500);// 参数是震动的时间。

			}

			// 发出声音
			if (ring && YZIMSettings.getInstance().isNewmsgRingmode()) {

				// One MediaPlayer is reused across alerts; a sound still playing is stopped before
				// the next one is loaded.
				if (ringtone == null) {
					ringtone = new MediaPlayer();
				}
				if (ringtone.isPlaying()) {
					ringtone.stop();
				}

				Uri ringUri = YZIMSettings.getInstance().getNewmsgRingUri();
				if (null == ringUri)
					ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				// With neither a configured nor a default notification sound there is no sound,
				// though any vibration has already happened.
				if (ringUri == null) {
					YYIMLogger.d(TAG, "cant get ringtone");
					return;
				}

				// reset lets the reused player accept a new data source; prepare runs
				// synchronously on the calling thread before start.
				ringtone.reset();
				ringtone.setAudioStreamType(AudioManager.STREAM_RING);
				ringtone.setDataSource(appContext, ringUri);
				ringtone.prepare();
				ringtone.start();

			}
		} catch (Exception e) {
			YYIMLogger.d(TAG,e);
		}
	}

	/**
	 * Cancels every id recorded in requestCodes; the set itself is kept.
	 */
	public void cancelNotificaton() {
		if (notificationManager != null) {
			for(int rid:requestCodes){
				notificationManager.cancel(rid);
			}
		}
	}

	/**
	 * 取消默认通知,防止重复
	 */
	public void cancelDefaultNotification() {
		// Only the summary notification is removed; per-sender notifications stay.
		notificationManager.cancel(DEFAULT_REQUEST_CODE);
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// The next sound alert creates a new player, because notifyOnNewMsg creates one when the
		// field is null.
		if (ringtone != null) {
			ringtone.release();
			ringtone = null;
		}
	}

	/**
	 * 通过联系人的id获取requestCode
	 * 
	 * @param userId
	 *            联系人id
	 * @return requestCode
	 */
	private int getRequestCode(String userId) {
		// The hash may be negative; notification ids accept any int.
		return userId.hashCode();

	}
}
