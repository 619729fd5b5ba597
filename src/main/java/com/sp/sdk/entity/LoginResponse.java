package com.sp.sdk.entity;

/**
 * SDK账号登录成功后交给MasterAPI登录回调的信息(用户名、session_id、token、timestamp)
 */
public class LoginResponse extends LoginResult {
}
