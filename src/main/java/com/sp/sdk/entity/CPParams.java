/*
 * Pairs a channel name with its JSON data; both are set by the constructor and returned as the
 * same references, with no copy.
 */
package com.sp.sdk.entity;

import org.json.JSONObject;

/**
 * 渠道(CP)登录信息: 渠道名和渠道返回的数据
 */
public class CPParams {
    private String cpName;
    private JSONObject cpData;

    public CPParams(String cpName, JSONObject cpData) {
        this.cpName = cpName;
        this.cpData = cpData;
    }

    public String getCpName() {
        return cpName;
    }

    public JSONObject getCPData() {
        return cpData;
    }
}
