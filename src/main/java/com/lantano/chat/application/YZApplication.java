/*
 * Sets up process-wide services when the app starts: it stores itself as a static singleton,
 * starts crash reporting and the IM chat SDK, registers a notification listener whose six methods
 * each return 0 or null, and copies two manifest metadata values into preferences. It also keeps a
 * static stack of activities that callers push with addActivity and drop with removeActivity.
 * finishPrevActivity uses that stack to finish every activity except the most recently added one.
 */
package com.lantano.chat.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.core.YYIMChat;
import com.lantano.sns.im.entity.YYMessage;
import com.lantano.sns.im.listener.YYMessageNotifyListener;
import com.lantano.sns.im.util.MetaReader;

import java.util.Stack;

public class YZApplication extends Application {
	
	private static final String TAG = "YZApplication";
	
	private static YZApplication instance;
	/**
	 * Shared by every caller through the static field. getStack creates it on first use, and its
	 * last element is treated as the newest activity.
	 */
	private static Stack<Activity> activityStack;
	
	/**
	 * 获得当前app运行的Application
	 */
	public static synchronized YZApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this assignment has run.
		instance = this;
		/* 腾讯bugly 错误搜集 */
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		YYIMChat.getInstance().init(this);
    	YYIMChat.getInstance().configLogger(Log.VERBOSE,true,true,false);
		YZIMSettings.getInstance().setMessageNotifyListener(new YYMessageNotifyListener() {
            @Override
            public int getNotificationIcon() {
                return 0;
            }

            @Override
            public int getNotificationIconLevel() {
                return 0;
            }

            @Override
            public String getNotificationTitle(YYMessage yyMessage) {
                return null;
            }

            @Override
            public String getNotificationMessage(YYMessage yyMessage) {
                return null;
            }

            @Override
            public String getNotificationTotal(YYMessage yyMessage, int i, int i1) {
                return null;
            }

            @Override
            public Intent getNotificationResponse(YYMessage yyMessage) {
                return null;
            }
        });
		// Copies the manifest metadata entries com.lantano.sns.im.appid and com.lantano.sns.im.etpid
		// into preferences under APP_KEY and ETP_KEY on every start.
		YZPreferenceConfig.getInstance().setString("APP_KEY", MetaReader.readMetaData(this, "com.lantano.sns.im.appid"));
		YZPreferenceConfig.getInstance().setString("ETP_KEY", MetaReader.readMetaData(this, "com.lantano.sns.im.etpid"));
	}

	/**
	 * Creates the stack on first use, so add, remove and finish never see a null stack.
	 */
	private Stack<Activity> getStack(){
		if(activityStack == null){
			activityStack = new Stack<Activity>();
		}
		return activityStack;
	}
	
	/**
	 * 添加指定的Activity到堆类
	 */
	public void addActivity(Activity activity){
		getStack().add(activity);
	}
	
	/**
	 * 移除指定的Activity
	 */
	public void removeActivity(Activity activity){
		// A null activity is ignored. Stack.remove drops only the first matching entry, so an
		// activity added twice stays once.
		if(activity != null){
			getStack().remove(activity);
		}
	}

	/**
	 * 保留最后一个，其他一样结束
	 */
	public void finishPrevActivity() {
		// lastElement throws NoSuchElementException when the stack is empty. Example: for [A, B,
		// C], C is taken out, A and B are finished, the stack is cleared and it ends as [C].
		Activity last = getStack().lastElement();
		getStack().remove(last);
		for (int i = 0; i < getStack().size(); i++) {
			if (getStack().get(i) != null) {
				((Activity) getStack().get(i)).finish();
			}
		}
		// The finished activities are dropped here whether or not they later call removeActivity.
		getStack().clear();
		getStack().add(last);
	}

}
