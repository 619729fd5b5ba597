/*
 * Stores values in the private SharedPreferences file named Constant.SPF_NAME. Booleans are stored
 * as booleans; every other value is stored as its String.valueOf text. For example, a long 1700 is
 * saved as "1700".
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sp.sdk.logic.Constant;

public class XPreferenceUtil {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(Constant.SPF_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String key, T defValue) {
        if (defValue instanceof Boolean) {
            return (T) Boolean.valueOf(getSp(context).getBoolean(key, (Boolean) defValue));
        }
        return (T) getSp(context).getString(key, (String) defValue);
    }

    public static void savePreference(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            // apply updates memory at once and writes to disk in the background.
            getSp(context).edit().putBoolean(key, (Boolean) value).apply();
        } else {
            getSp(context).edit().putString(key, String.valueOf(value)).apply();
        }
    }
}
