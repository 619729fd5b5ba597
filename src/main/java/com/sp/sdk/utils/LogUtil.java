/*
 * Passes messages to Log.e only while the public isDebug flag is true; it starts false.
 */
package com.sp.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static boolean isDebug = false;

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
