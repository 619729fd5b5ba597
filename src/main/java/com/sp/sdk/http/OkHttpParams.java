/*
 * Ordered form parameters for OkHttp.post. Putting an existing key again replaces its value but
 * keeps its first position.
 */
package com.sp.sdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 以表单提交的请求参数
 */
public class OkHttpParams {
    private Map<String, String> mParams = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    /**
     * Returns the live map, which OkHttp.post iterates directly.
     */
    Map<String, String> getParams() {
        return mParams;
    }
}
