package com.sp.sdk.core.callback;

import com.sp.sdk.entity.LoginResult;

/**
 * 登录回调: status 1 成功, 404 失败
 */
public interface LoginCallback {
    void onResult(LoginResult result);
}
