/*
 * Callback base for OkHttp.post: the raw reply body always reaches onSuccess, and a parsed T
 * arrives only when T can be read from the subclass.
 */
package com.sp.sdk.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求回调, 在OkHttp的线程回调; 声明了T时把返回解析为T
 */
public abstract class OKHttpCallback<T> {

    public abstract void onSuccess(String resultStr, T result);

    public abstract void onFailure(Exception exception);

    Type getResultType() {
        // Reads T from the direct superclass. For example, new OKHttpCallback<Account>(){} yields
        // Account, while a raw subclass yields null, which turns parsing off.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return null;
    }
}
