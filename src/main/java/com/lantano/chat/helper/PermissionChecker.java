/*
 * Wraps the runtime-permission steps. It checks whether any permission is missing, asks for
 * permissions under one fixed request code, reads the grant results handed back to the activity,
 * and sends the user to the app's system settings page. The checker keeps only the application
 * context, so it holds no reference to the activity that created it.
 */
package com.lantano.chat.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限处理
 */
public class PermissionChecker {

    // 系统权限管理页面的参数
    private static final String PACKAGE_URL_SCHEME = "package:";
    // 请求码
    public static final int PERMISSION_REQUEST_CODE = 1;
    private Context mContext;

    public PermissionChecker(@NonNull Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * 判断是否缺少权限
     *
     * @param permissions
     */
    public boolean lackPermissions(String... permissions) {
        // A null argument or no arguments count as nothing lacking; the loop stops at the first
        // denied permission.
        if (permissions != null) {
            for (String permission : permissions) {
                if (lackPermission(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否缺少权限
     *
     * @param permission
     */
    private boolean lackPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 请求权限
     *
     * @param activity
     * @param permissions
     */
    public void requestPermissions(@NonNull Activity activity, String... permissions) {
        // Results come back through the activity's permission-result callback carrying
        // PERMISSION_REQUEST_CODE, so that handler has to match on this code.
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * 检查所有权限是否都已授权
     *
     * @param grantResults
     */
    public boolean checkAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty results array counts as all granted.
        for (int grant : grantResults) {
            if (grant == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 打开 APP 的详情设置
     */
    public void startAppSettings(@NonNull Activity activity, boolean isOnResumeNoFinish) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme plus the package name makes the settings screen open on this app's
        // own detail page.
        Uri uri = Uri.parse(PACKAGE_URL_SCHEME + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
        // The calling activity is finished unless the caller passes true.
        if (!isOnResumeNoFinish)
            activity.finish();
    }
}
