/*
 * Exposes SDK login, session, game-identity, payment and role-reporting calls to page JavaScript
 * through a bridge object whose annotated methods are invoked from the WebView. login hands the
 * SDK's result back twice: as a JSON string to the page's CompletionHandler and as a LoginResult
 * to the native SPCallback, which can be replaced later through setJSCallback. The session getters
 * read preferences again on every call. setGameData turns a JSON role record into the SDK's
 * GameData by way of the inner JSGameData bean.
 */
package com.sp.h5_game.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.dsbridge.CompletionHandler;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.utils.XPreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 bridge class
 */
public class DSBridgeApi {

    public final static String METHOD_NAME = "relogin";

    /**
     * Written only by setUsername; getUserName does not read it and asks MasterAPI instead.
     */
    private String username = "";
    private String sessionId = "";
    /**
     * timestamp and token, like sessionId, are overwritten with the stored preference each time
     * their getter runs.
     */
    private String timestamp;
    private String token;
    
    private Activity mActivity;
    /**
     * Native listener for login progress; it may be null, so each use is guarded, and
     * setJSCallback can replace it after construction.
     */
    private SPCallback mJSCallback;


    public DSBridgeApi(Activity mActivity, SPCallback mJSCallback) {
        this.mActivity = mActivity;
        this.mJSCallback=mJSCallback;
    }


    @JavascriptInterface
    public void login(Object login_msg, final CompletionHandler handler) {
        // The native side is told with code 201 before the SDK login starts; login_msg is passed
        // along only as text and is not parsed.
        if (mJSCallback!=null){
            //call begin login
            mJSCallback.onStartLogin(
                    201, login_msg.toString());
        }

        // JavascriptInterface methods run on the WebView's bridge thread, not the main thread, so
        // the SDK login is posted to the UI thread; this method returns at once and the result
        // arrives later through the callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainController.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(LoginResult loginResult) {
                        // Only status 1 and 404 are handled; any other status reaches neither the
                        // page nor the native callback, and for 404 the page's handler is never
                        // completed.
                        switch (loginResult.getStatus()) {

                            // On success the four session fields are packed into one object with
                            // the keys username, session_id, timestamp and token, so the page
                            // receives a single string it can parse.
                            case 1:

                                // The returned data is encapsulated in json format
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("username", loginResult.getUsername());
                                    jsonObject.put("session_id", loginResult.getSession_id());
                                    jsonObject.put("timestamp", loginResult.getTimestamp());
                                    jsonObject.put("token", loginResult.getToken());
                                } catch (JSONException e) {
                                }


                                //手动调用完成JS回调

                                if (handler != null) {
                                    // Delivers the JSON string to the page's pending call; the
                                    // native listener is told afterwards.
                                    handler.complete(jsonObject.toString());
                                }


                                // The native listener gets the whole LoginResult object rather
                                // than the JSON text sent to the page.
                                if (mJSCallback != null) {
                                    mJSCallback.onSuccess(1, loginResult);
                                }

                                break;
                            case 404:

                                if (mJSCallback != null) {
                                    mJSCallback.onFailure(404);
                                }

                                break;

                        }
                    }
                });

            }

        });

    }

    /**
     * Get the login information stored in preferences
     */
    @JavascriptInterface
    public String getLoginInfo(Object msg) {
        // Returns the string stored under "loginInfo", or an empty string when nothing was saved;
        // msg is ignored, as in the other getters.
        return XPreferenceUtil.getPreference(mActivity, "loginInfo", "");
    }

    @JavascriptInterface
    public String getUserName(Object msg) {
        return MasterAPI.getInstance().getUsername();
    }

    @JavascriptInterface
    public String getSessionID(Object msg) {
        // Read from preferences on each call, so the page gets whatever session value was saved
        // most recently; an empty string when nothing is stored.
        sessionId = XPreferenceUtil.getPreference(mActivity, "sessionId", "");

        return sessionId;
    }

    @JavascriptInterface
    public String getToken(Object msg) {
        token = XPreferenceUtil.getPreference(mActivity, "token", "");

        return token;
    }

    @JavascriptInterface
    public String getTimestamp(Object msg) {
        timestamp = XPreferenceUtil.getPreference(mActivity, "timestamp", "");

        return timestamp;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Get gameID
     */
    @JavascriptInterface
    public String getGameID(Object msg) {
        return MasterAPI.getInstance().getGameParams().getGameId();
    }

    /**
     * Get BundleID
     */
    @JavascriptInterface
    public String getBundleID(Object msg) {
        // The app's package name is returned as the bundle ID.
        return mActivity.getPackageName();
    }


    /**
     * Start the payment interface
     */
    @JavascriptInterface
    public void pay(Object msg) {

        // price keeps "0.1" only if msg is not valid JSON; once parsing succeeds, optString
        // returns an empty string for any missing key, so {"productId":"p1"} gives price "".
        String price = "0.1";
        String product_id = "";
        String productName = "";
        String extra = "";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(msg.toString());
            price = jsonObject.optString("price");
            productName = jsonObject.optString("productName");
            product_id = jsonObject.optString("productId");//游戏提供的ID
            extra = jsonObject.optString("extrainfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payment starts even after a parse failure, using the defaults above; the PayOrder
        // result is received but nothing is sent back to the page.
        MainController.getInstance().pay(price, extra, product_id, productName, new PayCallback() {
            @Override
            public void onResult(PayOrder payOrder) {
            }
        });
    }

    /**
     * A login already in progress reads this field only when its result arrives, so it reports to
     * the listener set here.
     */
    public void setJSCallback(SPCallback mJSCallback) {
        this.mJSCallback = mJSCallback;
    }


    /**
     *设置小号的游戏角色数据
     */
    @JavascriptInterface
    public void setGameData(Object args) {
        // args must be a JSON object whose keys match JSGameData's field names, such as
        // {"dataType":"1","serviceId":"s1"}; Gson fills the keys it recognises and leaves the rest
        // null.
        String data = args.toString();
        //Json 转为Bean
        JSGameData bean = new Gson().fromJson(data, JSGameData.class);
        //JS的bean转换为SDKDataEntity
        GameData spDataEntity = new GameData();
        // The page's serviceId key becomes the SDK's server ID; every value except the two times
        // is passed on as a string.
        spDataEntity.setServerid(bean.getServiceId());
        spDataEntity.setServerName(bean.getServerName());
        spDataEntity.setRoleId(bean.getRoleId());
        spDataEntity.setRoleName(bean.getRoleName());
        spDataEntity.setLevel(bean.getRoleLevel());
        spDataEntity.setPartyName(bean.getPartyName());
        spDataEntity.setGameName(bean.getGameName());
        spDataEntity.setRoleType(bean.getRoleType());
        spDataEntity.setVip(bean.getVip());
        spDataEntity.setGamemoney(bean.getGamemoney());
        // Both times fall back together: if roleCTime is "1000" but roleChangeTime is missing or
        // "abc", the catch sets both to the current time and discards the parsed creation time.
        try {
            spDataEntity.setRoleCTime(Long.parseLong(bean.getRoleCTime()));
            spDataEntity.setRolechangeTime(Long.parseLong(bean.getRoleChangeTime()));
        } catch (Exception e) {
            spDataEntity.setRoleCTime(System.currentTimeMillis());
            spDataEntity.setRolechangeTime(System.currentTimeMillis());
        }
        // dataType is parsed outside the try, so a missing or non-numeric value throws here and
        // the data never reaches the SDK.
        MainController.getInstance().setGameData(spDataEntity, Integer.parseInt(bean.getDataType()));
    }


    /**
     * Gson target for the page's role data; its field names are the JSON keys that are read, so
     * renaming a field changes the key the page must send.
     */
    public class JSGameData {
        //上报的数据类型
        private String dataType;
        //游戏名称
        private String gameName;
        //服务器ID
        private String serviceId;
        //服务器名字
        private String serverName;
        //角色名字
        private String roleName;
        //角色ID
        private String roleId;
        //角色类型
        private String roleType;
        //角色等级
        private String roleLevel;
        //角色变更时间
        private String roleChangeTime;
        //角色创建时间
        private String roleCTime;
        //角色战力
        private String roleForce;
        //帮派名称
        private String partyName;
        //VIP等级
        private String vip;
        //游戏内货币
        private String gamemoney;

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getRoleType() {
            return roleType;
        }

        public void setRoleType(String roleType) {
            this.roleType = roleType;
        }

        public String getRoleLevel() {
            return roleLevel;
        }

        public void setRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
        }

        public String getRoleChangeTime() {
            return roleChangeTime;
        }

        public void setRoleChangeTime(String roleChangeTime) {
            this.roleChangeTime = roleChangeTime;
        }

        public String getRoleCTime() {
            return roleCTime;
        }

        public void setRoleCTime(String roleCTime) {
            this.roleCTime = roleCTime;
        }

        public String getRoleForce() {
            return roleForce;
        }

        public void setRoleForce(String roleForce) {
            this.roleForce = roleForce;
        }

        public String getPartyName() {
            return partyName;
        }

        public void setPartyName(String partyName) {
            this.partyName = partyName;
        }

        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public String getGamemoney() {
            return gamemoney;
        }

        public void setGamemoney(String gamemoney) {
            this.gamemoney = gamemoney;
        }
    }

}
