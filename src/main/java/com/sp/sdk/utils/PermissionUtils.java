/*
 * Runtime permission checks using the Activity methods available from API 23.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * 已授权返回true, 否则申请权限并返回false, 结果回到onRequestPermissionsResult
     */
    public static boolean cheackPermissionAndRequest(Activity activity, String permission, int requestCode) {
        return cheackMorePermissionAndRequest(activity, new String[]{permission}, requestCode);
    }

    /**
     * Stops at the first permission not granted and requests the whole array. For example, with A
     * granted and B denied, both A and B are requested and false is returned.
     */
    public static boolean cheackMorePermissionAndRequest(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, requestCode);
                return false;
            }
        }
        // Also true for an empty array, since there is nothing to check.
        return true;
    }
}
