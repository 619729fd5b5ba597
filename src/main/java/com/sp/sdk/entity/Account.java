/*
 * Holds a user name and password pair, set once by the constructor and only read afterwards.
 */
package com.sp.sdk.entity;

/**
 * 本地缓存的账号
 */
public class Account {
    private String userName;
    private String password;

    public Account(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
