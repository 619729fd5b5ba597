/*
 * Finds the current process's name by matching Process.myPid() among the running app processes,
 * returning null when none matches. getIMEI delegates to XDeviceManager.
 */
package com.sp.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class XDevicesUtil {

    /**
     * 当前进程名
     */
    public static String getAppProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // pid is the only key compared.
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }

    public static String getIMEI(Context context) {
        return XDeviceManager.getInstance().getImei(context);
    }
}
