/*
 * Base for the app's activities: onCreate sets the subclass layout, registers with the
 * application's activity list, applies a white status bar with dark text, then runs initView,
 * restore (only when saved state exists) and initData in that order. Permissions listed by
 * getPermissions are checked on every resume and requested when any are missing, with the outcome
 * delivered through onPermissionResult. It also offers status bar helpers, a toast callable from
 * any thread and one reusable progress dialog.
 */
package com.lantano.chat.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.lantano.chat.application.YZApplication;
import com.lantano.chat.helper.PermissionChecker;
import com.lantano.chat.ui.widget.dialog.YZProgressDialog;
import com.lantano.chat.util.statusbar.StatusBarUtil;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Created in onCreate before initView, so the permission helpers work from initView onward.
     */
    private PermissionChecker checker;
    private YZProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        YZApplication.getInstance().addActivity(this);
        //默认状态栏为黑字
        initBar(Color.WHITE, true);
        checker = new PermissionChecker(this);
        initView();
        // restore runs after initView so the views exist when state is reapplied, and before
        // initData.
        if (savedInstanceState != null) {
            restore(savedInstanceState);
        }
        initData();
    }

    protected void restore(Bundle savedInstanceState) {

    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so permissions revoked while the screen was in the background are
        // requested again.
        autoCheckPermission();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 with every result granted reports true; any other request code
        // reports false.
        if (requestCode == 1
                && checker.checkAllPermissionsGranted(grantResults)) {
            onPermissionResult(true);
        } else {
            onPermissionResult(false);
        }
    }

    protected void onPermissionResult(boolean isGranted) {

    }

    @Override
    protected void onDestroy() {
        // Removed from the application's activity list before the superclass teardown.
        YZApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }


    /**
     * 重置沉浸式状态栏
     *
     * @param isDarkWord 是否设置状态栏黑色字体
     */
    protected void resetBar(boolean isDarkWord) {
        // Unlike initBar, content is laid out under a translucent status bar.
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (isDarkWord) {
            // If dark text cannot be applied, the bar is tinted semi-transparent black (ARGB
            // 0x55000000) so light text stays readable.
            if (!StatusBarUtil.setStatusBarDarkTheme(this, true))
                StatusBarUtil.setStatusBarColor(this, 0x55000000);
        } else {
            StatusBarUtil.setStatusBarDarkTheme(this, false);
        }
    }

    /**
     * 设置状态栏颜色及字体颜色
     *
     * @param color      状态栏颜色
     * @param isDarkWord 是否设置状态栏黑色字体
     */
    protected void initBar(int color, boolean isDarkWord) {
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setStatusBarColor(this, color);
        if (isDarkWord) {
            if (!StatusBarUtil.setStatusBarDarkTheme(this, true))
                StatusBarUtil.setStatusBarColor(this, 0x55000000);
        } else {
            StatusBarUtil.setStatusBarDarkTheme(this, false);
        }
    }


    protected void autoCheckPermission() {
        checkAndRequestPermission();
    }

    /**
     * Returns false when a permission request was just issued, true when nothing is listed or
     * every listed permission is held.
     */
    protected boolean checkAndRequestPermission() {
        if (getPermissions() != null &&
                checker.lackPermissions(getPermissions())) {
            checker.requestPermissions(this, getPermissions());
            return false;
        }
        return true;
    }

    protected boolean lackPermission() {
        return getPermissions() != null &&
                checker.lackPermissions(getPermissions());
    }

    /**
     * 获取要检测的权限列表
     */
    protected String[] getPermissions() {
        // null by default, which turns off all permission checks.
        return null;
    }

    protected void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One dialog is created lazily and reused; message is only used at that first creation. A
     * dialog already showing is dismissed and shown again, and it can be cancelled with back but
     * not by touches outside.
     */
    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new YZProgressDialog(this, message);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
