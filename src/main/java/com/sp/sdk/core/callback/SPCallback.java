/*
 * Generic callback that splits login start, success with a typed result, and failure into separate
 * methods.
 */
package com.sp.sdk.core.callback;

/**
 * SDK内部回调: 201 开始登录, 202 用户取消, 404 失败
 */
public interface SPCallback<T> {
    void onStartLogin(int resultCode, String msg);

    void onSuccess(int resultCode, T result);

    void onFailure(int resultCode);
}
