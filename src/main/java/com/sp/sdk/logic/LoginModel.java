/*
 * Turns requests from the web page into posts to the account server and reports each outcome back
 * by broadcast. Every request fills a ParamsGenerate, and post wraps it in a single data field.
 * The reply is handled on the UI thread. A status 0 reply goes to an optional OnSuccess hook; any
 * other reply is echoed to the page as h5_result and errors are also toasted through
 * XCommUtil.sendBroadcast. Successful logins store the account in CommonUtil's database and
 * session values in preferences, then notify MasterAPI's login callback and close the page and
 * dialog. CommonUtil.initDaoSession must have run before any account method here.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.SPLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页(和原生登录框)的账号请求: 登录、注册、密码、手机、实名、验证码、本地账号
 */
public class LoginModel {
    /**
     * Used for UI-thread hops, building parameters, preferences and sending broadcasts.
     */
    private Activity mActivity;

    public LoginModel(Activity activity) {
        mActivity = activity;
    }

    // 服务器回复成功(status 0)后的处理
    private interface OnSuccess {
        /**
         * Runs only for status 0 replies. Because post then returns without answering, the hook
         * must answer the page itself if the page is waiting.
         */
        void run(String resultStr, JSONObject reply);
    }

    //1 获取短信验证码
    public void getCode(JSONObject json, ParamsGenerate pg) {
        // The caller supplies pg, so it may preset fields before phone is added.
        pg.put("phone", json.optString("phone"));
        post(pg, Constant.SEND_CODE, json.optString("methodName"), null);
    }

    //13 获取短信验证码,第二套UI
    public void getCode2(JSONObject json) {
        // Same as getCode, but with a fresh ParamsGenerate built from the activity.
        getCode(json, new ParamsGenerate(mActivity));
    }

    //2 忘记密码: 手机验证码重置
    public void getPassword(JSONObject json, ParamsGenerate pg) {
        pg.put("phone", json.optString("phone"));
        pg.put("code", json.optString("code"));
        pg.put("password", json.optString("password"));
        post(pg, Constant.GET_PASSWORD, json.optString("methodName"), null);
    }

    //3 修改密码
    public void modifyPassword(JSONObject json) {
        // The username comes from the current MasterAPI session, not from the page's JSON.
        final String username = MasterAPI.getInstance().getUsername();
        final String newPassword = json.optString("newPassword");
        final String methodName = json.optString("methodName");
        ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("username", username);
        pg.put("password", json.optString("password"));
        pg.put("newPassword", newPassword);
        post(pg, Constant.CHANGE_PASSWORD, methodName, new OnSuccess() {
            @Override
            public void run(String resultStr, JSONObject reply) {
                // 更新本地保存的密码
                CommonUtil.saveAccount(new Account(username, newPassword));
                // Answers as h5_result because the hook suppresses post's default answer.
                answer("h5_result", methodName, resultStr, null);
            }
        });
    }

    //4 绑定手机
    public void bindingPhone(JSONObject json) {
        ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("username", MasterAPI.getInstance().getUsername());
        pg.put("phone", json.optString("phone"));
        pg.put("code", json.optString("code"));
        post(pg, Constant.BINDING_PHONE, json.optString("methodName"), null);
    }

    //5 实名认证
    public void bdIDCard(JSONObject json) {
        ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("username", MasterAPI.getInstance().getUsername());
        pg.put("name", json.optString("name"));
        pg.put("idcard", json.optString("idcard"));
        post(pg, Constant.REAL_NAME_AUTHENTICATION, json.optString("methodName"), null);
    }

    //6 账号密码登录
    public void login(JSONObject json, ParamsGenerate pg) {
        // Captured here because the reply does not supply the password that onLogin saves.
        final String password = json.optString("password");
        pg.put("username", json.optString("username"));
        pg.put("password", password);
        post(pg, Constant.LOGIN, json.optString("methodName"), new OnSuccess() {
            @Override
            public void run(String resultStr, JSONObject reply) {
                onLogin(resultStr, password);
            }
        });
    }

    //11 手机验证码登录
    public void phoneLogin(JSONObject json, ParamsGenerate pg) {
        pg.put("phone", json.optString("phone"));
        pg.put("code", json.optString("code"));
        post(pg, Constant.PHONE_LOGIN, json.optString("methodName"), new OnSuccess() {
            @Override
            public void run(String resultStr, JSONObject reply) {
                // 已保存的账号保留原密码
                String password = "";
                // user_name is the table's primary key, so at most one account matches.
                for (Account account : CommonUtil.getAccounts()) {
                    if (account.getUserName().equals(reply.optString("username"))) {
                        password = account.getPassword();
                    }
                }
                onLogin(resultStr, password);
            }
        });
    }

    //8 普通注册
    public void register(JSONObject json, ParamsGenerate pg) {
        // Shares the register path with quickRegister; only the credentials sent differ.
        register(pg, json.optString("username"), json.optString("password"), json.optString("methodName"));
    }

    //10 快速注册: 账号密码为空,由服务器生成
    public void quickRegister(JSONObject json, ParamsGenerate pg) {
        // Sends empty username and password; the credentials come back in the reply.
        register(pg, "", "", json.optString("methodName"));
    }

    private void register(ParamsGenerate pg, String username, String password, final String methodName) {
        pg.put("username", username);
        pg.put("password", password);
        post(pg, Constant.REGISTER, methodName, new OnSuccess() {
            @Override
            public void run(String resultStr, JSONObject reply) {
                // Saves the username and password from the reply, not the request, so quick
                // registration stores the credentials the server generated.
                String name = reply.optString("username");
                CommonUtil.saveAccount(new Account(name, reply.optString("password")));
                // The h5_result_register answer also carries the username as an extra.
                answer("h5_result_register", methodName, resultStr, name);
            }
        });
    }

    //7 已保存的账号
    public void getAccount(JSONObject json) {
        // Produces a JSON array of username/password pairs, newest login first, following
        // getAccounts' order.
        JSONArray array = new JSONArray();
        try {
            for (Account account : CommonUtil.getAccounts()) {
                JSONObject item = new JSONObject();
                item.put("username", account.getUserName());
                item.put("password", account.getPassword());
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Whatever was collected before any JSONException is still sent.
        answer("h5_result", json.optString("methodName"), array.toString(), null);
    }

    //9 删除保存的账号,回复剩下的账号
    public void deleteAccount(JSONObject json) {
        CommonUtil.deleteAccount(json.optString("username"));
        // Replies with the remaining accounts, using the same methodName and format as getAccount.
        getAccount(json);
    }

    //12 退出登录
    public void logout(JSONObject json) {
        // Runs on the UI thread in this order: session logout, the game's logout listener if one
        // is set, then closing the page.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MasterAPI.getInstance().logout();
                LogoutCallback listener = MainController.getInstance().getLogoutListener();
                if (listener != null) {
                    listener.onResult();
                }
                answer("close_page", null, null, null);
            }
        });
    }

    // 登录成功: 保存账号和登录信息,通知游戏,关闭页面和登录框
    private void onLogin(String resultStr, String password) {
        // Parses the same reply string that the page would have received.
        LoginResponse result = new Gson().fromJson(resultStr, LoginResponse.class);
        result.setResultStr(resultStr);
        CommonUtil.saveAccount(new Account(result.getUsername(), password));
        XPreferenceUtil.savePreference(mActivity, "token", result.getToken());
        XPreferenceUtil.savePreference(mActivity, "sessionId", result.getSession_id());
        // The timestamp is stored as a decimal string; for example, 1700 becomes "1700".
        XPreferenceUtil.savePreference(mActivity, "timestamp", "" + result.getTimestamp());
        // The full LoginResponse is saved again as JSON so it can be restored later from
        // preferences.
        XPreferenceUtil.savePreference(mActivity, "loginInfo", new Gson().toJson(result));
        MasterAPI.getInstance().setUsername(result.getUsername());
        SPCallback<LoginResponse> callback = MasterAPI.getInstance().getLoginCallback();
        if (callback != null) {
            // The game is told of success with code 1 before the page and the dialog close.
            callback.onSuccess(1, result);
        }
        answer("close_page", null, null, null);
        SPLogin dialog = MasterAPI.getInstance().getLoginDialog();
        // The native dialog is dismissed only when it exists and is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // 发送请求,主线程处理回复: 成功交给 onSuccess(为空则回给网页),失败回给网页并提示
    private void post(ParamsGenerate pg, String route, final String methodName, final OnSuccess onSuccess) {
        OkHttpParams params = new OkHttpParams();
        // The whole request payload travels in a single form field named data, built for the given
        // route.
        params.put("data", pg.getHttpParams(route, 0));
        String prefixURL = pg.getPrefixURL(Constant.BASE_URL);
        // parse is false and the callback is raw, so no Gson parsing happens; the reply is read as
        // a JSONObject below.
        OkHttp.getInstance(mActivity).post(prefixURL, params, false, new OKHttpCallback() {
            @Override
            public void onSuccess(final String resultStr, Object result) {
                // OkHttp calls back on its own thread, so the handling moves to the UI thread
                // before it touches hooks or the activity.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject reply;
                        try {
                            reply = new JSONObject(resultStr);
                        } catch (JSONException e) {
                            // A reply that is not JSON only shows a toast; the page gets no
                            // answer.
                            XCommUtil.sendBroadcast(mActivity, "数据解析错误,服务器返回的信息有误");
                            return;
                        }
                        // A missing status counts as -1, an error. For example,
                        // {"status":3,"msg":"m"} is echoed to the page and shows a toast of m
                        // followed by code 3.
                        int status = reply.optInt("status", -1);
                        if (status == 0 && onSuccess != null) {
                            onSuccess.run(resultStr, reply);
                            return;
                        }
                        answer("h5_result", methodName, resultStr, null);
                        // A status 0 reply with no hook is echoed to the page without a toast.
                        if (status != 0) {
                            XCommUtil.sendBroadcast(mActivity, reply.optString("msg") + "[错误码: " + status + "]");
                        }
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                // On network or HTTP failure only a toast appears; the page is not answered. This
                // runs on OkHttp's thread.
                XCommUtil.sendBroadcast(mActivity, exception.getMessage());
            }
        });
    }

    // 回复网页: type 为 h5_result / h5_result_register / close_page
    private void answer(String type, String methodName, String resultStr, String username) {
        // Null extras are allowed; close_page answers send all three as null.
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", type);
        intent.putExtra("methodName", methodName);
        intent.putExtra("resultStr", resultStr);
        intent.putExtra("username", username);
        mActivity.sendBroadcast(intent);
    }
}
