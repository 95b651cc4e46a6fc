/*
 * Shows the launch screen for at least two seconds while choosing between the main screen and the
 * login screen. If auto login is allowed it is tried, and its callback sets a flag on a polling
 * runnable; otherwise the flag is set to login at once. The runnable waits out the minimum, goes
 * as soon as a flag is set, and after five seconds falls back to login.
 */
package com.lantano.chat.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.ui.activity.login.LoginActivity;
import com.lantano.chat.ui.base.BaseActivity;

/**
 * 启动页面
 */

public class SplashActvity extends BaseActivity {
    /**
     * Minimum and maximum display times in milliseconds, both measured from startTime.
     */
    private static final int SHOW_TIME = 2000;
    private static final int MOST_SHOW_TIME = 5000;
    private Handler mHandler = new Handler();
    /**
     * Set when the activity object is created, so time spent waiting for permission counts toward
     * both limits.
     */
    private final long startTime = System.currentTimeMillis();

    /**
     * FinishRunnable treats any flag above FLAG_WAIT as a decision.
     */
    private static final int FLAG_WAIT = 0;
    private static final int FLAG_GUIDE = 1;
    private static final int FLAG_LOGIN = 2;
    private static final int FLAG_MAIN = 3;

    private String permisssions[] = {Manifest.permission.INTERNET};
    @Override
    protected String[] getPermissions() {
        return permisssions;
    }

    @Override
    protected void onPermissionResult(boolean granted) {
        if(!granted){
            showToast("缺少必要权限");
            finish();
        }else{
            login();
        }
    }

    @Override
    protected void initView() {
        resetBar(false);
        if(!lackPermission()){
            login();
        }
    }

    private void login(){
        // The same instance receives the login callback's flag and does the polling.
        final FinishRunnable runnable = new FinishRunnable();
        if(YZAppSession.getInstance().isAllowAutoLogin()){
            //自动登录
            YZAppSession.getInstance().autoLogin(this, new YZAppCallback() {
                @Override
                public void onSuccess(Object obj) {
                    runnable.setFlag(FLAG_MAIN);
                }

                @Override
                public void onError(int code, String info) {
                    //转到登录界面
                    runnable.setFlag(FLAG_LOGIN);
                }
            });
        }else{
            //转到登录界面
            runnable.setFlag(FLAG_LOGIN);
        }
        // Posted at once; it reposts itself until the minimum has passed and a destination is
        // known.
        mHandler.post(runnable);
    }

    /** 跳转到具体的页面 **/
    private void startToPage(int page){
        Intent intent;
        if(FLAG_MAIN == page){
            intent = new Intent(SplashActvity.this,MainActivity.class);
            // Only MainActivity gets CLEAR_TOP; the login screen is started without extra flags.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else{
            intent = new Intent(SplashActvity.this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    class FinishRunnable implements Runnable{

        private int flag = FLAG_WAIT;

        public void setFlag(int flag){
            this.flag = flag;
        }

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // Example: a run at 600 ms reposts after 1400 ms, landing on the 2000 ms minimum.
            if(currentTime - startTime < SHOW_TIME){
                mHandler.postDelayed(this,SHOW_TIME - (currentTime - startTime));
            }else if(flag > FLAG_WAIT){
                startToPage(flag);
            }else if(currentTime - startTime < MOST_SHOW_TIME){
                // Still undecided between 2 s and 5 s: check again every 300 ms.
                mHandler.postDelayed(this,100 * 3);
            }else{
                // Past 5 s with no answer from auto login, the login screen is used.
                setFlag(FLAG_LOGIN);
                startToPage(flag);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending runs so no page is started after the splash is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }
}
