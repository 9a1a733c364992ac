package com.velvorix.support.interfaces;

import android.app.Activity;

/**
 * Callbacks for a permission flow. Each one receives the activity and the permission string being
 * handled.
 */
public interface OnPermissionCallback {
    /**
     * 权限继续处理
     * @param context
     * @param permission
     * @param skip
     */
    void onContinue(Activity context, String permission, boolean skip);

    /**
     * 权限处理结束
     * @param context
     * @param permission
     * @param active
     */
    void onClosed(Activity context, String permission, boolean active);

    /**
     * 权限启动
     * @param context
     * @param permission
     */
    void onActive(Activity context, String permission);
}
