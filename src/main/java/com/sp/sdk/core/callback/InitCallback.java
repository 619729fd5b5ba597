/*
 * Receives the outcome of SDK initialisation as a code and message.
 */
package com.sp.sdk.core.callback;

/**
 * 初始化回调
 */
public interface InitCallback {
    void onResult(int code, String msg);
}
