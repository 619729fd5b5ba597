/*
 * Builds one request body from the values added with put, plus route, plus for type 1 any common
 * GameParams keys not already present. The result is serialised to JSON and, unless disabled,
 * AES-encrypted and Base64-encoded. getHttpParams must run before getPrefixURL, which appends the
 * route it stored.
 */
package com.sp.sdk.entity;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.sp.sdk.core.MasterAPI;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 生成请求参数: 放入的参数加上路由, type 1 再加上游戏公共参数;
 * 加密时用ENCRYPT_KEY的MD5做AES密钥, 结果Base64
 */
public class ParamsGenerate {
    /**
     * Static and shared by all instances; it must be set before encrypted params are built.
     */
    public static String ENCRYPT_KEY = "";

    private boolean isEncrypt;
    private JSONObject mParams = new JSONObject();
    private String mRoute = "";

    public ParamsGenerate(Context context) {
        this(context, true);
    }

    public ParamsGenerate(Context context, boolean encrypt) {
        isEncrypt = encrypt;
    }

    public void put(String key, Object value) {
        try {
            // A later put with the same key replaces the earlier value.
            mParams.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param route 接口路由
     * @param type  1 带上游戏公共参数(游戏、渠道、区服、设备), 0 只有放入的参数
     */
    public String getHttpParams(String route, int type) {
        mRoute = route;
        try {
            mParams.put("route", route);
            GameParams gameParams = MasterAPI.getInstance().getGameParams();
            if (type == 1 && gameParams != null) {
                // Gson leaves null fields out by default, so only the GameParams fields that are
                // set, plus its int fields, are merged.
                JSONObject common = new JSONObject(new Gson().toJson(gameParams));
                for (Iterator<String> it = common.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // Values put by the caller win over common ones with the same key.
                    if (!mParams.has(key)) {
                        mParams.put(key, common.get(key));
                    }
                }
            }
            String json = mParams.toString();
            if (!isEncrypt) {
                return json;
            }
            byte[] key = MessageDigest.getInstance("MD5").digest(ENCRYPT_KEY.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.encodeToString(cipher.doFinal(json.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure gives an empty string, not an exception.
            return "";
        }
    }

    /**
     * 请求地址: 服务器地址加上getHttpParams的路由
     */
    public String getPrefixURL(String baseUrl) {
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        // Example: base x/ and route /login give x/login; before getHttpParams the route is empty
        // and the base is returned alone.
        return baseUrl + mRoute;
    }
}
