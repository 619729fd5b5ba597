/*
 * Resolves resource ids by name in the app's own package, for example getLayoutId(context, "x")
 * returns the id of layout x. getIdentifier returns 0 when no resource of that name and type
 * exists.
 */
package com.sp.sdk.utils;

import android.content.Context;

/**
 * 按名字查找资源id
 */
public class XResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }
}
