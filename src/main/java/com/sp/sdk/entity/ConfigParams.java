/*
 * Wraps a string map of settings without copying it; getString returns null for a missing key.
 */
package com.sp.sdk.entity;

import java.util.Map;

/**
 * 游戏的plugin_config.properties配置
 */
public class ConfigParams {
    private Map<String, String> mConfigs;

    public ConfigParams(Map<String, String> configs) {
        mConfigs = configs;
    }

    public String getString(String key) {
        return mConfigs.get(key);
    }

    /**
     * 未配置或不是数字时为0
     */
    public int getInt(String key) {
        try {
            // Example: " 12 " gives 12 because of trim; a missing key fails on null and lands in
            // the catch.
            return Integer.parseInt(getString(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
