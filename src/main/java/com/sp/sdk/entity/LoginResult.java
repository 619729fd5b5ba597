/*
 * Mutable result passed to LoginCallback, with a setter for every field and a getter for all but
 * resultStr; LoginResponse extends it without adding fields. status stays 0 until set, which is
 * neither of the codes named above.
 */
package com.sp.sdk.entity;

/**
 * 登录结果, 字段名即服务器返回的key; status 1 成功, 404 失败
 */
public class LoginResult {
    private int status;
    private String msg;
    private String username;
    private String session_id;
    private String token;
    private long timestamp;
    /**
     * money is an int here, while PayOrder keeps its money as a String.
     */
    private int money;
    /**
     * Write-only in this class: set through setResultStr but never read back here.
     */
    private String resultStr;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setResultStr(String resultStr) {
        this.resultStr = resultStr;
    }
}
