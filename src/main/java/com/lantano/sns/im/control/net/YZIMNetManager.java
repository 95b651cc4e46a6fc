/*
 * Keeps the current network type and passes connectivity changes on to registered INetworkListener
 * instances. process reacts only to CONNECTIVITY_ACTION broadcasts, and hands the work to
 * CommonThreadPoolExecutor so the broadcast caller is not blocked. On that thread it refreshes
 * netType when the network is available, then notifyObserver calls onConnect(netType) on each
 * listener, or onDisConnect when the network is not available. netType starts as NONE and is
 * filled from the app context in the constructor; when the network drops, it keeps its last value.
 */
package com.lantano.sns.im.control.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lantano.sns.im.core.YYIMChat;
import com.lantano.sns.im.listener.INetworkListener;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.YZNetworkUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;

public class YZIMNetManager {
    private static final String TAG = "NetworkStateReceiver";
    private static YZIMNetManager instance = new YZIMNetManager();
    private YZNetworkUtil.NetType netType;
    /**
     * A thread-safe set, so a listener registered twice is notified once per change, in
     * registration order.
     */
    private Set<INetworkListener> netWorkHandler;//网络监听

    private YZIMNetManager(){
        netType=YZNetworkUtil.NetType.NONE;
        netWorkHandler =new CopyOnWriteArraySet<INetworkListener>();
        try{
            // If the app context or the lookup fails here, the error is only logged and netType
            // stays NONE until the first connectivity broadcast.
            netType = YZNetworkUtil.getAPNType(YYIMChat.getInstance().getAppContext());
        }catch(Exception e){
            YYIMLogger.d(TAG,"construct "+e);
        }
    }

    public static YZIMNetManager getInstance(){
        return instance;
    }

    /**
     * 进行网络状态处理逻辑
     */
    public void process(final Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
            // 网络状态发生变更
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    YYIMLogger.i(TAG, "network state change!");
                    if(!YZNetworkUtil.isNetworkAvailable(context)){
                        YYIMLogger.i(TAG, "network unavailable!");
                    }else{
                        // Updated only while a network is available, so onConnect receives the
                        // freshly read type, not the one from the constructor.
                        netType = YZNetworkUtil.getAPNType(context);
                        YYIMLogger.i(TAG, "network type:" + netType.name());
                    }
                    //通知
                    if(netWorkHandler !=null && netWorkHandler.size()>0)
                        notifyObserver();
                }
            });
        }
    }

    public boolean isNetworkAvailable(){
        return YZNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext());
    }

    /**
     * 网络状态回调
     */
    private void notifyObserver(){
        try{
            if (netWorkHandler == null || netWorkHandler.size() <=0)
                return;
            // Availability is checked again here rather than reusing the result from run, so
            // listeners are told the state at the moment of notification.
            if(isNetworkAvailable()){
                for(INetworkListener iNetworkListener:netWorkHandler){
                    if(iNetworkListener!=null)
                        iNetworkListener.onConnect(netType);
                }
            }else{
                for(INetworkListener iNetworkListener:netWorkHandler){
                    if(iNetworkListener!=null)
                        iNetworkListener.onDisConnect();
                }
            }

        }catch(Exception e){
            YYIMLogger.d(e);
        }
    }

    /**
     * 注册监听
     */
    public void registerHandlerAndRun(INetworkListener listener){
        // A null listener is ignored; adding a listener that is already registered changes
        // nothing, because the collection is a set.
        if(listener!=null)
            netWorkHandler.add(listener);
    }

    /**
     * 注销监听
     */
    public void unregisterHandlerAndStop(INetworkListener listener){
        // Removing a listener that was never registered has no effect.
        if(listener!=null)
            netWorkHandler.remove(listener);
    }

}
