/*
 * Called with no data when the SDK reports a logout.
 */
package com.sp.sdk.core.callback;

/**
 * 登出回调
 */
public interface LogoutCallback {
    void onResult();
}
