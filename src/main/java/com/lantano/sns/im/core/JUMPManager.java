/*
 * Keeps one socket connection and login session to the JUMP messaging server for the whole app,
 * from first connect through keep-alive pings to reconnecting after a drop. The usual order is
 * init(account), then connectSync, which fetches a token, builds a fresh connection in connect(),
 * and logs in under connectLock. JumpConnectionListener, JumpNetworkChangeHandler and the ping
 * listener all write the shared state field and may start the reconnection thread; that thread
 * loops on connectSync with a growing delay until connected, interrupted or released. release()
 * undoes init, and init must run again before any reconnect will start.
 */
package com.lantano.sns.im.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.lantano.sns.im.config.CommonConstants;
import com.lantano.sns.im.config.YZIMSettings;
import com.lantano.sns.im.config.YZPreferenceConfig;
import com.lantano.sns.im.control.net.YZIMNetManager;
import com.lantano.sns.im.control.notification.YYIMNotifier;
import com.lantano.sns.im.exception.YYIMAuthenException;
import com.lantano.sns.im.exception.YYIMConnectException;
import com.lantano.sns.im.exception.YYIMException;
import com.lantano.sns.im.exception.YYIMIllegalAppStateException;
import com.lantano.sns.im.exception.YYIMTokenException;
import com.lantano.sns.im.listener.INetworkListener;
import com.lantano.sns.im.listener.YYIMCallBack;
import com.lantano.sns.im.log.YYIMLogger;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.YZNetworkUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jump.ConnectionConfiguration;
import org.jump.ConnectionListener;
import org.jump.JUMPConfiguration;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PingFailedListener;
import org.jump.PingManager;
import org.jump.proxy.ProxyInfo;
import org.jump.tcp.JUMPTCPConnection;

public class JUMPManager {
    private final static String TAG = "JUMPManager";

    /**
     * 包超时(ms)
     */
    public static final int PACKET_TIMEOUT = 30 * 1000;

    /**
     * ping 包默认的时间间隔
     */
    public static final int DEFAULT_PING_INTERVAL = 30; // 默认ping间隔

    /**
     * Step in seconds: the ping interval grows by this much after a run of successes, and after a
     * failure the next ping is sent this many seconds later.
     */
    public static final int DEFAULT_MODEFIY_PING_INTERVAL = 5;

    /**
     * Current ping interval in seconds, starting at 0x78 (120). resetBasePing and the ping
     * listener rewrite it and push it to PingManager.
     */
    public int pingInterval = 0x78;

    public static final int DEFAULT_MAX_PING_INTERVAL = 120;

    /**
     * 0x1e, that is 30 seconds.
     */
    public final static int DEFAULT_MIN_PING_INTERVAL = 0x1e;

    public int maxPingInterval = DEFAULT_MAX_PING_INTERVAL;

    public int minPingInterval = DEFAULT_MIN_PING_INTERVAL;

    /**
     * Static counter that pingSuccess reads and writes. It is shared by every connection and is
     * not reset when a new connection is made.
     */
    public static int CONTINUOUS_PING_SUCCESS_COUNT = 0;

    /**
     * Consecutive ping failures since the last success. pingFailed tears the connection down once
     * this has reached 5.
     */
    public static int DEFAULT_PING_FAILED_COUNT = 0;
    /**
     * 连接实例
     */
    private JUMPConnection connection;

    private ConnectionConfiguration connectionConfig;

    /**
     * 用户名
     */
    private static String account;

    /**
     * 是否初始化标记
     */
    private static boolean isInited = false;

    /**
     * 单例对象
     */
    private static JUMPManager instance = new JUMPManager();

    /**
     * 连接监听器
     */
    private JumpConnectionListener connectionListener;

    /**
     * 网络变化处理
     */
    private JumpNetworkChangeHandler networkChangeHandler;

    /**
     * 重连次数
     */
    private int attempts = 0;

    /**
     * 重连线程
     */
    private Thread reconnectionThread = null;


    /**
     * Delay before the daemon alarm fires: 300000 ms, which is five minutes.
     */
    private final long DEFAULT_KEEP_ALIVE_TIME = 300000;

    /**
     * Serializes connect() against login, so two threads never rebuild the connection while a
     * login is using it. It is reentrant, so nested locking on one thread does not deadlock.
     */
    private Lock connectLock;

    /**
     * Held while the reconnection thread is checked and created, so two callers cannot start two
     * threads.
     */
    private Lock reConnectLock;

    /**
     * While true, checkConnection does nothing. init and release set it to true, and only a
     * successful token fetch in connectSync clears it.
     */
    private boolean isKeepAliveStop = true;

    private JUMPManager() {
        YYIMLogger.d(TAG, "JUMPManager init");
        connectLock = new ReentrantLock();
        reConnectLock = new ReentrantLock();
    }

    /**
     * 获取单例
     *
     * @return JUMPManager
     */
    public static JUMPManager getInstance() {

        return instance;
    }

    /**
     * The order of these values matters, because the code compares ordinals. For example,
     * connect() bails out above connecting and login() bails out above connected, so the two
     * collectData values count as already logged in.
     */
    public static enum ConnectState {
        disconnect, connecting, connected, authed, collectDataStart, collectDataEnd
    }

    /**
     * Written from the caller's thread, the connection listener, the network handler and the ping
     * listener, with no lock except the synchronized check in connectSync.
     */
    private ConnectState state = ConnectState.disconnect;

    public ConnectState getState() {
        verifyConnectState();
        return state;
    }

    /**
     * Raises state to match the live connection, then drops it to disconnect if the device has no
     * network. Exceptions from the connection or network check reset state only when no connection
     * object exists.
     */
    private void verifyConnectState() {
        try {
            // The raise only moves upward: a state already at or past connected stays as it is.
            if (connection != null && connection.isConnected() && state.ordinal() < ConnectState.connected.ordinal()) {
                state = ConnectState.connected;
            } else if (connection != null && connection.isAuthenticated() && state.ordinal() < ConnectState.authed.ordinal()) {
                state = ConnectState.authed;
            } else if (!YZNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {
                state = ConnectState.disconnect;
            }
        } catch (Exception e) {
            if (connection == null) {
                state = ConnectState.disconnect;
            }
        }

    }

    public void setState(ConnectState state) {
        this.state = state;
    }

    /**
     * 判断是否已经初始化
     *
     * @return true已经初始化，反之false
     */
    public static boolean isInited() {

        return isInited;
    }

    /**
     * 获取已经初始化的用户名
     *
     * @return 当前初始化的用户
     */
    private static String getWorkingAccount() {
        return account;
    }

    /**
     * 设置当前操作的用户
     *
     * @param account 用户
     */
    private static void setWorkingAccount(final String account) {
        JUMPManager.account = account;
    }

    /**
     * 判断用户名是否是当前操作的用户
     *
     * @param account 用户
     * @return 是否为当前操作的用户
     */
    public static boolean isAccountWorking(final String account) {

        // An empty or null account never counts as working.
        return !TextUtils.isEmpty(account) && account.equals(getWorkingAccount());
    }

    /**
     * 初始化JUMPManager
     */
    public void init(String account) {

        // Calling init again with the same account returns quietly. A different account, or an
        // empty one, throws until release() has run.
        if (isInited() && !isAccountWorking(account)) {
            throw new YYIMIllegalAppStateException("JumpManager has inited!");
        }

        if (isInited()) {
            return;
        }
        setWorkingAccount(account);
        isInited = true;
        isKeepAliveStop = true;
    }

    /**
     * 检查连接，未连接且网络可用时重新连接
     */
    public void checkConnection() {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YYIMLogger.d(TAG, "checkConnection start");
                if (!JUMPManager.isInited()) return;
                // Reconnects only after a session has got a token at least once, so an app that
                // has never connected is left alone. isRegist is true here, so a failure does not
                // start the reconnection thread.
                if (!isKeepAliveStop && !isConnected() && YZNetworkUtil.isNetworkConnected(YYIMChat.getInstance().getAppContext())) {
                    YYIMLogger.d(TAG, "checkConnection work");
                    connectSync(true, null);
                }
            }
        });
    }

    /**
     * Schedules a broadcast with action YYIM_JUMP_CONNECTION_DEAMON_ALARM five minutes from now
     * and an extra "id" holding requestCode. It does not repeat; it fires once per call.
     */
    public void startDemonAlarm(Context context, int requestCode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent i = new Intent("YYIM_JUMP_CONNECTION_DEAMON_ALARM");
        i.putExtra("id", requestCode);
        // FLAG_CANCEL_CURRENT replaces an earlier pending alarm intent that has the same
        // requestCode, so repeated calls with one code keep only the latest.
        PendingIntent reconnect = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_CANCEL_CURRENT);
        // From API 19 on, plain set() may be batched, so setWindow with a zero window length asks
        // for delivery at the set time.
        if (Build.VERSION.SDK_INT >= 19) {
            am.setWindow(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DEFAULT_KEEP_ALIVE_TIME, 0, reconnect);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DEFAULT_KEEP_ALIVE_TIME, reconnect);
        }
    }

    public void release() {
        if (!isInited()) {
            return;
        }
        try {
            YYIMLogger.d(TAG, "im release");
            // Clearing isInited first makes a running reconnection thread stop at its next
            // isInited check, and makes startReconnectionThread refuse to start another.
            isInited = false;
            isKeepAliveStop = true;
            state = ConnectState.disconnect;
            YYIMSessionManager.getInstance().setEverLoginSuccess(false);
            // Sets the ping interval to -1, the same value onDisConnect uses when the network goes
            // down.
            if (connection != null)
                PingManager.getInstanceFor(connection).setPingInterval(-1);
            YZIMNetManager.getInstance().unregisterHandlerAndStop(networkChangeHandler);
            if (connection != null)
                connection.removeConnectionListener(connectionListener);
            if (reconnectionThread != null) {
                reconnectionThread.interrupt();
            }
            YYIMNotifier.getInstance().release();
            // Disconnects the socket and drops the config. The finally block nulls both fields
            // even when a step above throws.
            clearConnection();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        } finally {
            connectionConfig = null;
            connection = null;
        }
    }

    /**
     * 初始化连接配置
     */
    private void initConnectionConfig() {
        // Built only when null. clearConnection nulls it, so every connect() rereads server host,
        // port and name from YZIMSettings.
        if (connectionConfig == null) {
            YZIMSettings settings = YZIMSettings.getInstance();

            String host = settings.getImServer();
            String port = settings.getImServerPort();
            String serviceName = settings.getImServerName();

            if (settings.isSSLConnect()) {
                // Integer.valueOf throws NumberFormatException on a non-numeric port.
                // createConnection catches that and leaves connection null.
                connectionConfig = new ConnectionConfiguration(host, Integer.valueOf(port), serviceName, ProxyInfo.forSSLProxy());
            } else {
                connectionConfig = new ConnectionConfiguration(host, Integer.valueOf(port), serviceName);
            }
            connectionConfig.setSendPresence(true);
            // Sets the library-wide default reply timeout to 30 s, which affects every JUMP
            // connection and not only this one.
            JUMPConfiguration.setDefaultPacketReplyTimeout(PACKET_TIMEOUT);
        }
    }


    /**
     * Runs when the network comes back: puts the min and max bounds back to 30 and 120 and
     * restarts the ping interval at 15 s on WiFi or 45 s on any other network type. It does
     * nothing before init or when no connection exists.
     */
    private void resetBasePing(YZNetworkUtil.NetType type) {
        if (!isInited || connection == null) {
            return;
        }
        minPingInterval = DEFAULT_MIN_PING_INTERVAL;
        maxPingInterval = DEFAULT_MAX_PING_INTERVAL;
        if (YZNetworkUtil.NetType.WIFI.equals(type)) {
            pingInterval = 15;
        } else {
            pingInterval = 45;
        }
        try {
            if (connection != null) {
                PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, "resetBasePing", e);
        }

    }

    /**
     * Sets up adaptive keep-alive for a new connection. Old listeners are cleared first, so a
     * rebuilt connection never carries two. Failures shorten the next ping to 5 s, and after the
     * sixth failure in a row the connection is torn down. A run of successes lengthens the
     * interval by 5 s, up to maxPingInterval.
     */
    private void initPingManager() {
        try {
            PingManager.getInstanceFor(connection).clearPingListener();
            PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
            PingManager.getInstanceFor(connection).registerPingListener(new PingFailedListener() {
                public void pingFailed() {
                    // Any failure resets the base interval to 30 s, so later successes grow it
                    // again from there.
                    pingInterval = DEFAULT_PING_INTERVAL;
                    YYIMLogger.d(TAG, "ping failed");
                    // The count runs 0 to 5, so the first five failures in a row each schedule a
                    // quick 5 s retry. The sixth clears the connection, marks it disconnected and
                    // hands over to the reconnection thread.
                    if (DEFAULT_PING_FAILED_COUNT >= 5) {
                        clearConnection();
                        state = ConnectState.disconnect;
                        startReconnectionThread();
                        if (connection != null) {
                            PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
                        }
                        DEFAULT_PING_FAILED_COUNT = 0;
                    } else {
                        DEFAULT_PING_FAILED_COUNT++;
                        PingManager.getInstanceFor(connection).setPingInterval(DEFAULT_MODEFIY_PING_INTERVAL);
                    }
                }

                @Override
                public void pingSuccess() {
                    DEFAULT_PING_FAILED_COUNT = 0;
                    YYIMLogger.d(TAG, "ping Success");
                    // Starting from zero, the first raise happens on the sixth success and then on
                    // every fifth one after it, because the counter restarts at 0 and is raised to
                    // 1 at once. For example, on WiFi the interval goes 15, then 20 and 25, until
                    // it stops at 120.
                    if (CONTINUOUS_PING_SUCCESS_COUNT >= 5) {
                        int count = pingInterval;
                        pingInterval += DEFAULT_MODEFIY_PING_INTERVAL;
                        if (pingInterval > maxPingInterval) {
                            pingInterval = maxPingInterval;
                        }
                        minPingInterval = count;
                        CONTINUOUS_PING_SUCCESS_COUNT = 0;
                    }
                    PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
                    CONTINUOUS_PING_SUCCESS_COUNT++;
                }
            });
        } catch (Exception e) {
            YYIMLogger.d(TAG, "initPingManager", e);
        }

    }

    /**
     * 连接服务器和登录
     *
     * @param callBack
     */
    public void connectSync(final boolean isRegist, final YYIMCallBack callBack) {
        // Used by the caller, checkConnection and the reconnection thread alike. isRegist true
        // means a failure will not start the reconnection thread from here, which keeps that
        // thread from spawning itself.
        YYIMLogger.d(TAG, "connection connect sync!" + Thread.currentThread().getId());
        if (isConnected() && isAuthenticated()) {
            YYIMLogger.d(TAG, "connection is already authenticated!");
            if (callBack != null) {
                callBack.onSuccess(null);
            }
            return;
        }

        // Any state above disconnect is taken as another attempt in progress, and the caller hears
        // a connect error.
        synchronized (this) {
            // Each return path resets state to disconnect: the failure branches below, the
            // listeners, and the network handler.
            if (state.ordinal() > ConnectState.disconnect.ordinal()) {
                YYIMLogger.d(TAG, "other reconnection is working!");
                if (callBack != null) {
                    callBack.onError(4004, "other reconnection is working!");
                }
                return;
            }
            // With no network, state stays at disconnect and the token fetch still runs. connect()
            // then fails with the no-network message.
            if (YZNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {

                YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_WILL_CONNECT));
                state = ConnectState.connecting;
            }
        }

        // Everything after this runs in the token callback, on whatever thread getToken calls back
        // on.
        YYIMSessionManager.getInstance().getToken(isRegist, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String userJson) {
                try {
                    // Set before connecting, so checkConnection may retry even if this attempt
                    // fails.
                    isKeepAliveStop = false;
                    // connect() returns without connecting when state is past connecting. The
                    // isConnected check below then decides between login and YYIMConnectException.
                    connect();
                    if (isConnected()) {
                        // login() runs only after connect() has released connectLock. The lock is
                        // taken again here so that a concurrent connect() cannot swap the
                        // connection in the middle of a login.
                        connectLock.lock();
                        try {
                            if (YYIMSessionManager.getInstance().isAnonymous()) {
                                loginAnonymously();
                            } else {
                                login();
                            }
                            YZIMChatServer.getInstance().afterLogin();
                        } finally {
                            connectLock.unlock();
                        }
                        YYIMSessionManager.getInstance().setEverLoginSuccess(true);
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    } else {
                        YYIMLogger.d(TAG, "connection is not connected as expected");
                        throw new YYIMConnectException("connection is not connected as expected");
                    }
                } catch (YYIMException e) {
                    YYIMLogger.e(TAG, "connectSync faild!", e);
                    YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_DISCONNECT));
                    state = ConnectState.disconnect;
                    // Authentication failures are not retried, because the same token would fail
                    // again. Connection and token errors are retried, but only for callers that
                    // passed isRegist false.
                    if (!isRegist && !(e instanceof YYIMAuthenException)) {
                        startReconnectionThread();
                    }
                    // Maps the exception type to the callback code: YYIMConnectException gives
                    // 4004, YYIMTokenException gives 4003, and any other YYIMException gives 4001.
                    // The checks run in that order.
                    if (e instanceof YYIMConnectException) {
                        if (callBack != null) {
                            callBack.onError(4004, e.getMessage());
                        }
                    } else if (e instanceof YYIMTokenException) {
                        if (callBack != null) {
                            callBack.onError(4003, e.getMessage());
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onError(4001, e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_DISCONNECT));
                state = ConnectState.disconnect;
                if (callBack != null) {
                    callBack.onError(code, msg);
                }
            }

            @Override
            public void onProgress(int progress, String msg) {
                if (callBack != null) {
                    callBack.onProgress(progress, msg);
                }

            }
        });
    }

    /**
     * 连接服务器
     *
     * @throws YYIMConnectException
     */
    private void connect() throws YYIMConnectException {
        // Returns without error when a listener has already set state to connected or later.
        // connectSync treats that as success only if the connection really is connected.
        if (state.ordinal() > ConnectState.connecting.ordinal()) {
            YYIMLogger.d(TAG, "other reconnection is connecting!");
            return;
        }
        connectLock.lock();
        try {
            YYIMLogger.d(TAG, "connection connect!" + Thread.currentThread().getId());
            // Every call throws away the old connection and builds a fresh one from current
            // settings. A new connection also gets new listeners, a new ping setup and a new
            // network handler.
            clearConnection();
            createConnection();
            // createConnection swallows its own errors and leaves connection null, so a null here
            // is the only sign that it failed.
            if (connection == null) {
                YYIMLogger.d(TAG, "create connection failure");
                throw new YYIMConnectException("连接服务器失败");
            }
            if (isConnected()) {
                YYIMLogger.d(TAG, "connection connect success!");
                return;
            }
            try {
                this.connection.connect();
            } catch (Exception e) {
                YYIMLogger.e(TAG, "connection connect failure!", e);
                // The network check picks the message: with a network, the library's message is
                // passed on (or a generic one if it is empty); without one, the user is told to
                // check their network.
                if (YZNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {
                    throw new YYIMConnectException(TextUtils.isEmpty(e.getMessage()) ? "连接服务器失败" : e.getMessage());
                } else {
                    throw new YYIMConnectException("网络不通，请检查您的设置");
                }
            }
        } finally {
            connectLock.unlock();
        }
    }

    /**
     * 匿名登录
     *
     * @throws YYIMException
     */
    private void loginAnonymously() throws YYIMException {

        YYIMLogger.d(TAG, "XMPPManager login!" + Thread.currentThread().getId());
        // Creating the object does not open the socket, so a connection made here fails the
        // isConnected check below.
        if (connection == null) {
            createConnection();
        }
        if (isAuthenticated()) {
            YYIMLogger.d(TAG, "connection is authenticated!");
            return;
        }
        if (isConnected()) {
            try {
                this.connection.loginAnonymously();
                YYIMLogger.d(TAG, "login success!" + Thread.currentThread().getId() + "  " + this.hashCode());
            } catch (Exception e) {
                throw new YYIMException(e);
            }
        } else {
            YYIMLogger.d(TAG, "connection is not connected as expected!");
            throw new YYIMConnectException("connection is not connected as expected!");
        }
    }

    /**
     * 登录
     *
     * @throws YYIMException
     */
    private void login() throws YYIMException {
        // A state of authed or beyond counts as already logged in and returns without checking the
        // token.
        if (state.ordinal() > ConnectState.connected.ordinal()) {
            YYIMLogger.d(TAG, "other reconnection is connecting!");
            return;
        }
        YYIMLogger.d(TAG, "XMPPManager login!" + Thread.currentThread().getId());
        if (connection == null) {
            YYIMLogger.d(TAG, "connect is null");
            return;
        }
        if (isAuthenticated()) {
            YYIMLogger.d(TAG, "connection is authenticated!");
            return;
        }
        // The password sent to the server is the token that the token fetch stored in preferences.
        // An empty value means that step did not save it.
        String token = YZPreferenceConfig.getInstance().getString("TOKEN", "");
        if (TextUtils.isEmpty(token)) {
            throw new YYIMTokenException("token 保存失败");
        }
        if (isConnected()) {
            try {

                String username = JUMPHelper.getFullId(account);

                YYIMLogger.d(TAG, "account : " + username);
                YYIMLogger.d(TAG, "exception" + YZPreferenceConfig.getInstance().getString("EXPIRATION", ""));
                // Logs in as the account from init, expanded by JUMPHelper to a full id, with this
                // device's resource name.
                connection.login(username, token, YZIMSettings.getInstance().getDeviceResource());
                YYIMLogger.d(TAG, "login success!" + Thread.currentThread().getId() + "  " + this.hashCode());

            } catch (JUMPException.AlreadyLoggedInException e) {
                YYIMLogger.d(TAG, "already login!", e);
            } catch (Exception e) {
                YYIMLogger.e(TAG, "login failed!", e);
                // Both branches throw YYIMAuthenException, which connectSync does not retry. They
                // differ only in the message: a "4010" or "authentication error" reply gets the
                // fixed wrong-credentials text.
                if (e.getMessage() != null && (e.getMessage().contains("4010") || e.getMessage().contains("authentication error"))) {
                    YYIMLogger.d(TAG, "expiration:" + YZPreferenceConfig.getInstance().getString("EXPIRATION", "0"));
                    throw new YYIMAuthenException("用户名或密码错误");
                } else {
                    throw new YYIMAuthenException(TextUtils.isEmpty(e.getMessage()) ? "认证错误" : e.getMessage());
                }
            }
        } else {
            YYIMLogger.d(TAG, "connection is not connected as expected!");
            throw new YYIMConnectException("连接失败");
        }
    }


    /**
     * Errors from disconnect are swallowed, and in that case connection keeps its reference. The
     * config is always dropped so the next connect rereads settings.
     */
    private void clearConnection() {
        if (connection != null) {
            try {
                connection.disconnect();
                connection = null;
            } catch (Exception e) {
            }
        }
        if (connectionConfig != null) {
            connectionConfig = null;
        }
    }

    /**
     * 创建Jump连接
     */
    private void createConnection() {
        try {
            initConnectionConfig();
            if (connection == null) {
                // Only a null connection is replaced here. connect() clears it first, so each
                // connect() gets a new TCP connection object.
                connection = new JUMPTCPConnection(connectionConfig);
                YYIMLogger.v(TAG, "current connection is " + connection.hashCode());
                this.initConnectListener();
            }
        } catch (Exception e) {
            // Any failure, including a bad port number, leaves both connection and config null.
            YYIMLogger.d(TAG, "createConnection", e);
            clearConnection();
        }
    }

    /**
     * 初始化ping、网络变化与连接监听
     */
    private void initConnectListener() {
        // The order matters: ping setup and the connection listener are tied to the new
        // connection. The old network handler is unregistered before the new one is registered, so
        // only one handler reacts to network changes.
        YYIMLogger.d(TAG, "init connect Listener");

        initPingManager();

        YZIMChatServer.getInstance().init();

        this.connectionListener = new JumpConnectionListener();

        if (this.networkChangeHandler != null) {
            YZIMNetManager.getInstance().unregisterHandlerAndStop(networkChangeHandler);
        }
        this.networkChangeHandler = new JumpNetworkChangeHandler();

        YZIMNetManager.getInstance().registerHandlerAndRun(networkChangeHandler);

        connection.addConnectionListener(connectionListener);
    }

    /**
     * 重新连接服务器
     *
     * @param callBack
     * @throws YYIMException
     */
    private void reconnectSync(YYIMCallBack<String> callBack) throws YYIMException {
        // Goes through connectSync with isRegist true, so a failure here does not try to start
        // another reconnection thread.
        YYIMLogger.d(TAG, "try to reconnectSync");
        connectSync(true, callBack);
    }

    /**
     * 获取JumpConnection
     *
     * @return JumpConnection
     */
    public JUMPConnection getConnection() {

        return this.connection;
    }

    /**
     * 判断是否已授权成功
     *
     * @return 是否成功授权
     */
    public boolean isAuthenticated() {

        return (connection != null) && connection.isAuthenticated();
    }

    /**
     * 判断是否连接成功
     *
     * @return 是否成功连接服务器
     */
    public boolean isConnected() {

        return (connection != null) && connection.isConnected();
    }

    /**
     * 重置重试次数
     */
    private void resetAttempts() {

        attempts = 0;
    }

    /**
     * 重试延时
     *
     * @return 延迟的时间
     */
    private int timeDelay() {
        // Counts attempts since the last resetAttempts: the first nine retries wait 10 s and every
        // later one waits 30 s.
        attempts++;

        if (attempts > 9) {
            return 30;
        }

        return 10;
    }


    /**
     * 开启重连线程
     */
    public void startReconnectionThread() {
        reConnectLock.lock();
        try {
            // Reconnecting needs init and at least one past successful login. Before the first
            // login, or after release, a dropped connection is left down.
            if (!isInited() || !YYIMSessionManager.getInstance().isEverLoginSuccess()) {
                YYIMLogger.d(TAG, "sdk isInited : " + isInited());
                return;
            }

            // A live thread is reused. Its attempts are reset so its next wait drops back to 10 s.
            if (reconnectionThread == null || !reconnectionThread.isAlive()) {
                YYIMLogger.d(TAG, "start reconnectionThread()");
                resetAttempts();
                reconnectionThread = new Thread() {

                    @Override
                    public void run() {
                        YYIMLogger.d(TAG, "isConnected :" + isConnected());
                        YYIMLogger.d(TAG, "interrupted :" + interrupted());
                        // interrupted() is the static Thread method, so it also clears the flag it
                        // reads. release() interrupts the thread, and isInited turning false stops
                        // it as well.
                        while (!isConnected() && !interrupted()) {
                            YYIMLogger.d(TAG, "reconnectionThread() work " + this.hashCode());
                            if (!JUMPManager.isInited()) {
                                return;
                            }
                            try {
                                if (YZNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {
                                    // The delay below runs even when there is no network, so the
                                    // thread polls again every 10 or 30 s until a network appears.
                                    reconnectSync(null);
                                } else {
                                    YYIMLogger.d(TAG, "no data connection!");
                                }
                            } catch (YYIMException e) {
                                YYIMLogger.d(TAG, e);
                            }

                            int time = timeDelay();

                            // Counts down one second at a time and reports the remaining seconds
                            // to the connection listener. It leaves early as soon as the
                            // connection is up or release() clears isInited.
                            while (!isConnected() && time > 0) {
                                try {
                                    if (!JUMPManager.isInited()) {
                                        return;
                                    }
                                    sleep(1000);
                                    time--;
                                    if (JUMPManager.this.connectionListener != null) {
                                        JUMPManager.this.connectionListener.reconnectingIn(time);
                                    }
                                } catch (InterruptedException e) {
                                    YYIMLogger.d(TAG, e);
                                    return;
                                }
                            }

                        }
                    }
                };
                // As a daemon thread it does not keep the JVM alive on its own.
                reconnectionThread.setDaemon(true);
                reconnectionThread.start();
            } else {
                resetAttempts();
                if (reconnectionThread != null) {
                    YYIMLogger.d(TAG, "reconnectionThread isAlive : " + reconnectionThread.isAlive());
                } else {
                    YYIMLogger.d(TAG, "reconnectionThread is null");
                }
            }
        } finally {
            reConnectLock.unlock();
        }
    }


    /**
     * Jump连接监听
     */
    private class JumpConnectionListener implements ConnectionListener {

        /**
         * Fired by the connection itself. These two callbacks are what move state up to connected
         * and then authed.
         */
        @Override
        public void connected(JUMPConnection conn) {

            YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_CONNECTED));
            state = ConnectState.connected;
        }

        @Override
        public void authenticated(JUMPConnection conn) {
            YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_AUTHED));
            state = ConnectState.authed;
        }

        /**
         * A normal close still schedules reconnection. startReconnectionThread does nothing once
         * release() has run.
         */
        @Override
        public void connectionClosed() {
            YYIMLogger.d(TAG, "connection closed!");
            YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_DISCONNECT));
            state = ConnectState.disconnect;
            startReconnectionThread();
        }

        /**
         * Codes 409, 4010 and 4011 each log the user out and send their own broadcast carrying the
         * message and code, with no reconnection. Any other error drops the connection reference
         * and starts the reconnection thread.
         */
        @Override
        public void connectionClosedOnError(Exception exception) {
            YYIMLogger.v(TAG, "current connection is" + (connection != null ? connection.hashCode() : null));
            YYIMLogger.d(TAG, "connection closed on error!", exception);
            Intent intent = new Intent(CommonConstants.JUMP_DISCONNECT);
            state = ConnectState.disconnect;
            YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
            if (exception instanceof JUMPException && ((JUMPException) exception).getCode() == 409) {
                YYIMLogger.d(TAG, "connection conflict");
                YYIMSessionManager.getInstance().simpleLogout();
                Intent conflictIntent = new Intent(CommonConstants.CONNECTION_CONFLICT);
                conflictIntent.putExtra("message", exception.getMessage());
                conflictIntent.putExtra("code", ((JUMPException) exception).getCode());
                YYIMChat.getInstance().getAppContext().sendBroadcast(conflictIntent);
                return;
            }
            if (exception instanceof JUMPException && ((JUMPException) exception).getCode() == 4010) {
                YYIMLogger.d(TAG, "client kickout");
                YYIMSessionManager.getInstance().simpleLogout();
                Intent kickOutIntent = new Intent(CommonConstants.CONNECTION_KICK_OUT);
                kickOutIntent.putExtra("message", exception.getMessage());
                kickOutIntent.putExtra("code", ((JUMPException) exception).getCode());
                YYIMChat.getInstance().getAppContext().sendBroadcast(kickOutIntent);
                return;
            }
            if (exception instanceof JUMPException && ((JUMPException) exception).getCode() == 4011) {
                YYIMLogger.d(TAG, "update password");
                YYIMSessionManager.getInstance().simpleLogout();
                Intent passwordIntent = new Intent(CommonConstants.CONNECTION_PASSWORD_UPDATE);
                passwordIntent.putExtra("message", exception.getMessage());
                passwordIntent.putExtra("code", ((JUMPException) exception).getCode());
                YYIMChat.getInstance().getAppContext().sendBroadcast(passwordIntent);
                return;
            }

            // Only the reference is dropped. connect() builds a new connection on the next
            // attempt.
            JUMPManager.this.connection = null;

            startReconnectionThread();
        }

        @Override
        public void reconnectionSuccessful() {

        }

        /**
         * Called each second by the reconnection thread's countdown, with the seconds left before
         * the next attempt.
         */
        @Override
        public void reconnectingIn(int seconds) {
            YYIMLogger.d(TAG, "reconnect left times:" + seconds);
        }

        @Override
        public void reconnectionFailed(Exception e) {
            YYIMLogger.d(TAG, "reconnection failed!", e);
        }

    }

    /**
     * Registered in initConnectListener for each new connection, and unregistered there or in
     * release().
     */
    private class JumpNetworkChangeHandler implements INetworkListener {

        @Override
        public void onConnect(YZNetworkUtil.NetType type) {
            YYIMLogger.d(TAG, "work connect!");
            JUMPManager.this.resetBasePing(type);
            YYIMLogger.d(TAG, "net work change to connect,startReconnectionThread");
            // Forcing disconnect lets the guard in connectSync accept the reconnection thread's
            // attempt even if state was stale.
            state = ConnectState.disconnect;
            startReconnectionThread();
        }

        @Override
        public void onDisConnect() {
            YYIMLogger.d(TAG, "net work disconnect!");
            state = ConnectState.disconnect;
            try {
                if (connection != null) {
                    // Sets the ping interval to -1 and then closes the socket. Errors are only
                    // logged, because the network is already gone.
                    PingManager.getInstanceFor(connection).setPingInterval(-1);
                }
                if (isConnected()) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                YYIMLogger.v(e);
            }
        }

    }


}
