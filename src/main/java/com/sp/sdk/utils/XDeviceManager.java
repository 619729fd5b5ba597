/*
 * An eagerly created singleton. getImei returns the ANDROID_ID secure setting. getVersionName
 * returns the app's versionName, or "" if the lookup fails.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.provider.Settings;

public class XDeviceManager {
    private static final XDeviceManager sInstance = new XDeviceManager();

    public static XDeviceManager getInstance() {
        return sInstance;
    }

    /**
     * 设备唯一标识
     */
    public String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup error gives an empty string instead of throwing.
            return "";
        }
    }
}
