/*
 * Receives network connect events, with the type, and disconnect events.
 */
package com.lantano.sns.im.listener;

import com.lantano.sns.im.util.YZNetworkUtil;

/**
 * 网络状态变化监听
 */
public interface INetworkListener {

    void onConnect(YZNetworkUtil.NetType type);

    void onDisConnect();
}
