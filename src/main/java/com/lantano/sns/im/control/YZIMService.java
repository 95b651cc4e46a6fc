/*
 * Android service whose only work is one BroadcastReceiver, registered in onCreate and
 * unregistered in onDestroy. The receiver branches on the action: the daemon alarm action triggers
 * a connection check and then arms the next alarm, while any other action, which by the filter is
 * the connectivity change, is handed to YZIMNetManager.
 */
package com.lantano.sns.im.control;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.lantano.sns.im.config.CommonConstants;
import com.lantano.sns.im.control.net.YZIMNetManager;
import com.lantano.sns.im.core.JUMPManager;
import com.lantano.sns.im.log.YYIMLogger;

/**
 * IM后台服务，登录时启动、退出时停止。While it runs it passes connectivity changes to
 * YZIMNetManager and keeps the reconnect daemon alarm armed: each alarm checks the connection and
 * sets the next one.
 */
public class YZIMService extends Service {

    private static final String TAG = YZIMService.class.getSimpleName();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CommonConstants.CONNECTION_DEAMON_ALARM.equals(intent.getAction())) {
                JUMPManager.getInstance().checkConnection();
                JUMPManager.getInstance().startDemonAlarm(context, CommonConstants.DEAMON_CONNECT_ID);
            } else {
                YZIMNetManager.getInstance().process(context, intent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        YYIMLogger.d(TAG, "im service create");
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(CommonConstants.CONNECTION_DEAMON_ALARM);
        registerReceiver(receiver, filter);
        // The first alarm is armed here; each later one is armed by the receiver after its check.
        JUMPManager.getInstance().startDemonAlarm(this, CommonConstants.DEAMON_CONNECT_ID);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and so re-registers the receiver and arms the alarm.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service, so binding is refused.
        return null;
    }

    @Override
    public void onDestroy() {
        YYIMLogger.d(TAG, "im service destroy");
        // Pairs with registerReceiver in onCreate; the receiver must be unregistered before the
        // service goes away.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
