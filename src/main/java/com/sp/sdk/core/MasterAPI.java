/*
 * Singleton entry point through which a host game drives SDK setup, login, entering a server,
 * payment and lifecycle hooks. init builds GameParams from the caller's map and fires asynchronous
 * config, channel-status and one-time activation requests. Their callbacks fill loginSys, buoy,
 * obtainedStatus and nativeStatus, and login reads nativeStatus to choose between a web login page
 * and a native dialog. verificationLogin records the CP parameters and, on success, the username;
 * setGameData with data type 2 fills the server id. reqPayOrder needs all three and asks paySys
 * for a switch value that routes the order to a server order request or to the web payment page in
 * thirdPay. Every request except getH5dynamicUrl builds its "data" field and URL through
 * ParamsGenerate and is posted with OkHttp.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.MarqueeTextView;
import com.sp.sdk.view.SPLogin;
import com.ss.android.common.applog.TeaAgent;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Held as one shared instance created by SPMasterAPIHolder, so every field below is process-wide
 * state that the calls and network callbacks of this class read and overwrite.
 */
@SuppressWarnings("all")
public class MasterAPI {
    //用户登录
    private String username = "";
    /**
     * Picks the branch taken in initUrl and is sent as the platform value in GameParams and as
     * both "sdk" and "plf" in thirdPay.
     */
    public static final int SDK_VERSION = 3;
    private CPParams mCpParams;
    /**
     * Static and overwritten by each reqPayOrder with the paySys result; updatePayInfo posts a
     * server order when it is 0 and goes to thirdPay for any other value.
     */
    public static int payStatus = 0;
    /**
     * Taken from "ext1" of the first item returned by requestObtainedStatus; stays 0 if that
     * request fails, returns no items or cannot be parsed.
     */
    private int obtainedStatus = 0;   //渠道下架状态监测
    /**
     * Taken from "ext2" of the same item; login opens the web login page while this is 0, so a
     * login made before the status response arrives always takes the web path.
     */
    private int nativeStatus = 0;  //渠道原生状态监测
    //充值
    public static int SCREEN_ORIENTATION = Configuration.ORIENTATION_PORTRAIT;  //默认竖屏
    /**
     * Replaced on every order response in updatePayInfo; getPayOrder creates an empty one on
     * demand if none exists yet.
     */
    private PayOrder mPayOrder;
    /**
     * Parsed in init from the asset property SDK_IDCARD_VERIFY; a missing or non-numeric value
     * makes Integer.parseInt throw and stops init before the requests are sent.
     */
    public int mIsIdcardVerify = 0;  //是否实名认证
    /**
     * Set from the "buoy" field of the config response; 0 until requestConfig succeeds.
     */
    public int buoy = 0;
    /**
     * Set from the "login_swift" field of the config response; 0 until requestConfig succeeds.
     */
    public int loginSys = 0;
    /**
     * Kept from the last login call that passed a non-null listener; a null listener leaves the
     * previous one in place.
     */
    private SPCallback<LoginResponse> mLoginListener;
    /**
     * Dialog created by the latest native-path login call; stays null while only the web path has
     * been used.
     */
    private SPLogin mSPLoginDialog;
    /**
     * Set together with mNoticeView in showScrollText, so it is non-null whenever a notice view is
     * attached.
     */
    private WindowManager mManager;
    private View mNoticeView;
    /**
     * Built in init and replaceable through setGameParams; its server fields hold "-1" until
     * setGameData with data type 2 writes a real id.
     */
    private GameParams mGameParams;
    private Activity mActivity;
    //进入游戏
    private GameData mGameData;
    public int vouchersStatus = 0;

    /**
     * Private so that the holder's single instance is the only one.
     */
    private MasterAPI() {
    }

    /**
     * The holder class is initialised on the first call, and JVM class initialisation creates
     * INSTANCE exactly once even under concurrent first calls.
     */
    public static MasterAPI getInstance() {
        return SPMasterAPIHolder.INSTANCE;
    }

    /**
     * The game parameters must be built before requestObtainedStatus runs, because that request
     * reads the game id from them.
     */
    public void init(Activity activity, Map<String, String> sdkParams, int orientation, boolean isDebug) {
        mActivity = activity;
        LogUtil.isDebug = isDebug;
        mGameParams = new GameParams();
        mGameParams.setGameId(sdkParams.get("game_id"));
        mGameParams.setGame(sdkParams.get("game_name"));
        mGameParams.setReferer(sdkParams.get("sp_channel"));
        // The literal defaults below are sent until later calls change them; the server values of
        // "-1" are what paySys treats as "no server chosen".
        mGameParams.setUnion("0");
        mGameParams.setDeveloperServer("-1");
        mGameParams.setAd_param("test");
        mGameParams.setPlatform(SDK_VERSION);
        mGameParams.setGame_alias(sdkParams.get("game_alias"));
        mGameParams.set_server("-1");
        mGameParams.setServer("-1");
        mGameParams.setDevice_imei(XDeviceManager.getInstance().getImei(activity));
        // Passing 0 copies the activity's current configuration orientation, so a landscape
        // activity stores ORIENTATION_LANDSCAPE; any other value, such as ORIENTATION_PORTRAIT, is
        // stored as given.
        if (orientation == 0) {
            mGameParams.setScreenOrientation(activity.getResources().getConfiguration().orientation);
        } else {
            mGameParams.setScreenOrientation(orientation);
        }
        Log.w(Constant.TAG + "_CHANNEL", mGameParams.toString());
        //是否开启实名认证
        String idcardVerify = MainSDK.getAssetPropConfig().get("SDK_IDCARD_VERIFY");
        mIsIdcardVerify = Integer.parseInt(idcardVerify);
        //初始化数据库
        CommonUtil.initDaoSession(activity);
        // initUrl runs before the three requests, which all build their URLs from
        // Constant.BASE_URL.
        initUrl();
        // The three calls below are asynchronous, so init returns before their results update the
        // status fields.
        requestConfig();
        requestObtainedStatus();
        active();
    }

    /**
     * 激活请求
     */
    private void active() {
        // The flag is saved only in the success callback, so a failed activation is retried on
        // every later init until one succeeds.
        boolean active = XPreferenceUtil.getPreference(mActivity, "data_active", false);
        if (!active) {
            ParamsGenerate pg = new ParamsGenerate(mActivity);
            String httpParams = pg.getHttpParams(Constant.DEVICE_ACTIVE, 1);
            OkHttpParams params = new OkHttpParams();
            params.put("data", httpParams);
            String prefixURL = pg.getPrefixURL(Constant.BASE_URL);
            OkHttp.getInstance(mActivity).post(prefixURL, params, true, new OKHttpCallback() {
                @Override
                public void onSuccess(String resultStr, Object result) {
                    try {
                        XPreferenceUtil.savePreference(mActivity, "data_active", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    exception.printStackTrace();
                }
            });
        }
    }

    /**
     * sdk用户账号登录
     */
    public void login(Activity activity, SPCallback<LoginResponse> listener) {
        mActivity = activity;
        if (listener != null) {
            mLoginListener = listener;
        }
        // nativeStatus 0, the default before requestObtainedStatus answers, opens the H5 login
        // page in a web view; any other value shows the native dialog.
        if (nativeStatus == 0) {
            XCommUtil.startWebViewActivity(mActivity, "", Constant.LOGIN_H5, "spsdk", true, SPWebviewActivity.class);
        } else {
            // Auto-login is forced off and the stored flag is reset when there is no last account
            // or it has no username, so the dialog never tries auto-login without a saved account.
            boolean preference = XPreferenceUtil.getPreference(activity, "autologin", false);
            Account account = CommonUtil.getLastLoginAccount();
            if (account == null || TextUtils.isEmpty(account.getUserName())) {
                XPreferenceUtil.savePreference(activity, "autologin", false);
                preference = false;
            }
            // A new dialog is built on each call and replaces the reference returned by
            // getLoginDialog.
            mSPLoginDialog = new SPLogin(activity);
            mSPLoginDialog.setIsAutoLogin(preference);
            mSPLoginDialog.show();
        }
    }

    public SPLogin getLoginDialog() {
        return mSPLoginDialog;
    }

    /**
     * Clearing mCpParams and username makes paySys, thirdPay and updatePayInfo refuse payment
     * until the next successful verificationLogin; mGameData and mGameParams are left as they
     * were.
     */
    public void logout() {
        mCpParams = null;
        username = "";
        OkHttp.cleanCookie();
        FloatManager.getInstance(mActivity).removeView();
    }

    public void setGameParams(GameParams params) {
        mGameParams = params;
    }

    public SPCallback<LoginResponse> getLoginCallback() {
        return mLoginListener;
    }

    public void setPayOrder(PayOrder payOrder) {
        this.mPayOrder = payOrder;
    }

    /**
     * The data is always stored, but server ids are updated and the entry report is sent only for
     * data type 2 after init. For example, type 2 with server id "s1" sets both server fields to
     * "s1", which lets paySys pass its server check.
     */
    public void setGameData(final GameData gameData) {
        mGameData = gameData;
        int dataType = mGameData.getDataType();
        if (dataType == 2 && mGameParams != null) {
            setServerID(gameData.getServerid());
            enterdata();
        }
    }

    /**
     * Sets Constant.BASE_H5_URL for the current SDK_VERSION, then calls Constant.updataUrl.
     */
    public void initUrl() {
        switch (SDK_VERSION) {
            case 0: {
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            }
            case 1: {
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            }
            case 2: {
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            }
            case 3: {
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            }
            default: {
                Constant.BASE_H5_URL = "https://h5.example";
                break;
            }
        }
        Constant.updataUrl();
    }

    //支付
    public void thirdPay(String money, String extendInfo) {
        // The checks run in this order: game data, then init, then login. Each failure broadcasts
        // its coded message and returns without opening any page.
        if (mGameData == null) {
            final String errorMsg = "无法获取游戏信息请确认已经进入游戏[错误码: 1001]";
            XCommUtil.sendBroadcast(mActivity, errorMsg);
            return;
        }
        if (mGameParams == null) {
            final String errorMsg = "游戏没有初始化,请初始化之后再支付[错误码: 1002]";
            XCommUtil.sendBroadcast(mActivity, errorMsg);
            return;
        }
        if (TextUtils.isEmpty(username)) {
            final String errorMsg = "您还没登陆,请登陆之后再支付[错误码: 1003]";
            XCommUtil.sendBroadcast(mActivity, errorMsg);
            return;
        }
        //已登录，传sid和username
        ParamsGenerate pg = new ParamsGenerate(mActivity, false);
        pg.put("username", username);
        pg.put("_sid", mGameData.getServerid());
        pg.put("amount", money);
        pg.put("extra", extendInfo);
        pg.put("sdk", SDK_VERSION);
        pg.put("plf", SDK_VERSION);
        pg.put("device_info", XDevicesUtil.getIMEI(mActivity));
        pg.put("mch_app_name", mGameParams.getGame());
        pg.put("mch_app_id", mActivity.getPackageName());
        // The parameters are wrapped as {"data": ...} and passed with the prefix URL to the web
        // view, so payment happens on the web page rather than through an order request here.
        String httpParams = pg.getHttpParams(Constant.PAY_SUBMIT, 0);
        try {
            JSONObject object = new JSONObject();
            object.put("data", httpParams);
            String prefixURL = pg.getPrefixURL(Constant.BASE_URL);
            XCommUtil.startWebViewActivity(mActivity, prefixURL, object.toString(), "spsdk", 1, SPWebviewActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //游戏退出
    public void exit(final ExitListener exitListener) {
        // The SDK does not close the game itself; it only reports the choice to exitListener.
        // Cancel and other both report 404, and confirm reports 1.
        final MainDialog dialog = new MainDialog(mActivity);
        dialog.setCancelIsGone(true);
        dialog.setTipText("大侠,您累了么,是否要退出游戏休息一下?");
        dialog.setCancelText("继续游玩");
        dialog.setOtherText("继续游玩");
        dialog.setConfimText("休息一下");
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(404, "继续游戏");
                }
            }
        });
        dialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(404, "继续游戏");
                }
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(1, "游戏正在退出");
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 获取游戏参数
     */
    public GameParams getGameParams() {
        return mGameParams;
    }

    public GameData getGameData() {
        return mGameData;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 设置服务器ID
     */
    private void setServerID(String gameServerid) {
        mGameParams.setDeveloperServer(gameServerid);
        mGameParams.set_server(gameServerid);
    }

    /**
     * A notice view is removed through the window manager it was added to, and the reference is
     * cleared so a second call does nothing.
     */
    public void onDestroy(Activity activity) {
        if (mNoticeView != null) {
            mManager.removeView(mNoticeView);
            mNoticeView = null;
        }
    }

    public void onRestart(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    /**
     * The TeaAgent hooks here and in onPause are forwarded only when MainSDK.getJrttType() returns
     * 1.
     */
    public void onResume(Activity activity) {
        if (MainSDK.getJrttType() == 1) {
            TeaAgent.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (MainSDK.getJrttType() == 1) {
            TeaAgent.onPause(activity);
        }
    }

    /**
     * 进入游戏
     */
    public void enterdata() {
        ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("username", username);
        pg.put("_sid", mGameData.getServerid());
        String httpParams = pg.getHttpParams(Constant.ENTER_GAME, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", httpParams);
        String prefixURL = pg.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(prefixURL, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object result) {
                LogUtil.e(Constant.TAG, "进入游戏发送成功: " + resultStr);
            }

            @Override
            public void onFailure(Exception exception) {
                LogUtil.e(Constant.TAG, "进入游戏发送失败: " + exception.getMessage());
            }
        });
    }

    //弹出滑动消息
    public void showScrollText(final Notice data) {
        new CountDownTimer(data.getTime() * 1000, 10000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                View contentView = View.inflate(mActivity, XResourceUtil.getLayoutId(mActivity, "marquee_text_layout"), null);
                final MarqueeTextView marqueeTextView = contentView.findViewById(XResourceUtil.getId(mActivity, "auto_scroll_text"));
                final LinearLayout menu = contentView.findViewById(XResourceUtil.getId(mActivity, "goto_webview"));
                ImageView btnClose = contentView.findViewById(XResourceUtil.getId(mActivity, "close_marquee"));
                marqueeTextView.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
                    @Override
                    public void onScrollStatus(boolean isShow) {
                        // When scrolling reports that it is no longer shown, the whole banner is
                        // hidden, the same as pressing close.
                        if (!isShow) {
                            menu.setVisibility(View.GONE);
                        }
                    }
                });
                marqueeTextView.setText(data.getNotice());
                // The marquee is set to five scroll cycles at speed 80 before it starts.
                marqueeTextView.setCircleTimes(5);
                marqueeTextView.setSpeed(80);
                marqueeTextView.startScrollShow();
                marqueeTextView.run();
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String link = data.getLink();
                        // For status 1 the stored session id is appended with "?" or "&" depending
                        // on whether the link already has a query. For example, link "p" becomes
                        // "p?session_id=S", and link "p?a=1" becomes "p?a=1&session_id=S".
                        if (data.getStatus() == 1) {
                            if (link.contains("?")) {
                                link = link + "&session_id=" + XPreferenceUtil.getPreference(mActivity, "sessionId", "");
                            } else {
                                link = link + "?session_id=" + XPreferenceUtil.getPreference(mActivity, "sessionId", "");
                            }
                        }
                        XCommUtil.startWebViewActivity(mActivity, "", link, SPWebviewActivity.class);
                    }
                });
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.setVisibility(View.GONE);
                    }
                });
                //系统唯一管理器
                mManager = (WindowManager) mActivity.getSystemService(Activity.WINDOW_SERVICE);
                // The banner spans the width and wraps its height, pinned top-centre. It is not
                // focusable and not touch modal, so key input stays with the game and touches
                // outside the banner still reach it.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                params.width = WindowManager.LayoutParams.FILL_PARENT;
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                // Only the latest notice stays on screen.
                if (mNoticeView != null) {
                    mManager.removeView(mNoticeView);
                }
                // Keeping only this reference is why the previous view must be removed first;
                // otherwise onDestroy could no longer reach it.
                mNoticeView = contentView;
                mManager.addView(contentView, params);
            }
        }.start();
    }

    /**
     * Sends the app name as "ver"; login_swift and buoy arrive as strings inside a "config" object
     * and are parsed to ints.
     */
    private void requestConfig() {
        ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("ver", CommonUtil.getAppName(mActivity));
        String httpParams = pg.getHttpParams(Constant.SDK_CONFIG, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", httpParams);
        String prefixURL = pg.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(prefixURL, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object result) {
                try {
                    JSONObject object = new JSONObject(resultStr);
                    JSONObject config = object.optJSONObject("config");
                    // A missing config object or a non-numeric field throws, and the catch logs
                    // it. loginSys is assigned before buoy, so a bad buoy still leaves the new
                    // loginSys in place.
                    loginSys = Integer.parseInt(config.optString("login_swift"));
                    buoy = Integer.parseInt(config.optString("buoy"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Queries a named switch keyed by this game's id in "map"; mGameParams must already exist,
     * which init guarantees by building it first.
     */
    private void requestObtainedStatus() {
        ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("page", "game");
        pg.put("postfix", "sdk_android_channel_obtained");
        pg.put("name", "sdk_安卓渠道下架切换");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", mGameParams.getGameId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        pg.put("map", jsonObject);
        String httpParams = pg.getHttpParams(Constant.SDK_FILTER_SWITCH, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", httpParams);
        String prefixURL = pg.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(prefixURL, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object result) {
                try {
                    JSONObject object = new JSONObject(resultStr);
                    JSONArray items = object.optJSONArray("items");
                    // Only the first item is read, and an absent "items" array throws inside the
                    // try, leaving both statuses unchanged.
                    if (items.length() > 0) {
                        JSONObject item = items.getJSONObject(0);
                        obtainedStatus = Integer.parseInt(item.optString("ext1"));
                        nativeStatus = Integer.parseInt(item.optString("ext2"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
            }
        });
    }

    public int getObtainedStatus() {
        return obtainedStatus;
    }

    public int getNativeStatus() {
        return nativeStatus;
    }

    /**
     * A plain GET with the shared client, bypassing ParamsGenerate. OkHttp's enqueue runs these
     * callbacks on a background thread, so the caller must switch threads before touching views.
     * Success is reported as 203 with the body text; network errors and non-2xx replies both give
     * 404.
     */
    public void getH5dynamicUrl(String url, final SPCallback<String> callback) {
        Request request = new Request.Builder().url(url).build();
        Call call = OkHttp.getInstance(mActivity).getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(404);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    callback.onSuccess(203, response.body().string());
                } else {
                    response.close();
                    callback.onFailure(404);
                }
            }
        });
    }

    /**
     * 游戏账号 Cp 登录验证
     */
    public void verificationLogin(CPParams cpParams, final LoginCallback callBack) {
        // Stored before the request, so paySys's CP check passes after this call even when the
        // login then fails.
        mCpParams = cpParams;
        ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("cp", cpParams.getCpName());
        pg.put("data", cpParams.getCPData());
        String httpParams = pg.getHttpParams(Constant.COMBINE_SDK_LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", httpParams);
        String prefixURL = pg.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(prefixURL, params, true, new OKHttpCallback<LoginResult>() {
            @Override
            public void onSuccess(String resultStr, LoginResult result) {
                // Status 0 is the server's success value, and it is rewritten to 1 before the
                // callback sees it. The loginInfo preference is serialised before that change, so
                // the stored copy still carries status 0.
                if (result != null && result.getStatus() == 0) {
                    username = result.getUsername();
                    result.setResultStr(resultStr);
                    String token = result.getToken();
                    long timestamp = result.getTimestamp();
                    XPreferenceUtil.savePreference(mActivity, "token", token);
                    XPreferenceUtil.savePreference(mActivity, "timestamp", "" + timestamp);
                    XPreferenceUtil.savePreference(mActivity, "loginInfo", new Gson().toJson(result));
                    result.setStatus(1);
                    //注册数据对接
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        boolean isRegister = object.optBoolean("is_register");
                        if (isRegister && mGameParams.getReferer().contains("gdt")) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("timestamp", timestamp);
                            jsonObject.put("username", result.getUsername());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null result is replaced so the caller always gets an object. Its message
                    // gains the server's status code in brackets, for example status 3 is appended
                    // as code 3, and its status becomes 404.
                    if (result == null) {
                        result = new LoginResult();
                    }
                    String errorMsg = result.getMsg() + "[错误码: " + result.getStatus() + "]";
                    Log.e(Constant.TAG + "_ERROR", errorMsg);
                    result.setMsg(errorMsg);
                    result.setStatus(404);
                    XCommUtil.sendBroadcast(mActivity, errorMsg);
                }
                callBack.onResult(result);
            }

            @Override
            public void onFailure(Exception exception) {
                LoginResult result = new LoginResult();
                Log.e(Constant.TAG + "_ERROR", exception.getMessage());
                result.setStatus(404);
                result.setMsg(exception.getMessage());
                callBack.onResult(result);
                XCommUtil.sendBroadcast(mActivity, exception.getMessage());
            }
        });
    }

    /**
     * 支付下单
     */
    public void reqPayOrder(final String price, final String extend_info, final String productid,
                            final String productname, final PayCallback payCallback) {
        // Same as the full overload with no per-order CP parameters.
        reqPayOrder(price, extend_info, productid, productname, null, payCallback);
    }

    /**
     * 支付下单
     */
    public void reqPayOrder(final String price, final String extend_info, final String productid,
                            final String productname, final CPParams cpParams, final PayCallback payCallback) {
        // The switch value is saved in the static payStatus before updatePayInfo reads it. If
        // paySys returns early on a failed check, this result never fires and payCallback is never
        // called.
        paySys(new PaySysResult() {
            @Override
            public void onResult(int result) {
                payStatus = result;
                updatePayInfo(price, extend_info, productid, productname, cpParams, payCallback);
            }
        });
    }

    /**
     * Preconditions in order: no init throws a RuntimeException after the toast; no CP name, or a
     * server that is empty or "-1", shows a toast and returns without calling back. After the
     * request, the switch value is 1 only when the reply has status 0 and bool true, and 0
     * otherwise.
     */
    public void paySys(final PaySysResult callback) {
        if (mGameParams == null) {
            String errorMsg = "[错误码: 1002]游戏未能正常初始化,请重启游戏";
            Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
            throw new RuntimeException("请初始化SDK");
        }
        if (mCpParams == null || TextUtils.isEmpty(mCpParams.getCpName())) {
            String errorMsg = "[错误码: 1004]无法获取渠道信息,请确认是否登陆";
            Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(mGameParams.get_server())
                || "-1".equals(mGameParams.get_server())) {
            String errorMsg = "[错误码: 1001]无法获取服务器信息,请重新登陆游戏";
            Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("page", "game");
        pg.put("postfix", "sdk_android_pay");
        pg.put("name", "sdk_安卓支付");
        String httpParams = pg.getHttpParams(Constant.SDK_PAY_SWITCH, 0);
        OkHttpParams params = new OkHttpParams();
        params.put("data", httpParams);
        String prefixURL = pg.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(prefixURL, params, true, new OKHttpCallback() {
            // Starts at 0, so parse errors and request failures both report 0, which sends the
            // order down the server path.
            private int status = 0;

            @Override
            public void onSuccess(String resultStr, Object result) {
                try {
                    JSONObject object = new JSONObject(resultStr);
                    int serverStatus = object.optInt("status");
                    boolean bool = object.optBoolean("bool");
                    if (serverStatus == 0 && bool) {
                        status = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Constant.TAG + "_ERROR", "错误提示,支付选项解析异常");
                }
                // The success result is posted to the UI thread; the failure path below calls back
                // directly on the callback's own thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status);
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                Log.e(Constant.TAG + "_ERROR", "支付选项请求失败" + exception.getMessage());
                callback.onResult(status);
            }
        });
    }

    /**
     * Requires a non-empty username; payStatus 0 creates an order on the server, and any other
     * value hands price and extra info to thirdPay's web page.
     */
    private void updatePayInfo(String price, String extend_info, final String productid, final String productname,
                               CPParams cpParams, final PayCallback payCallback) {
        if (!TextUtils.isEmpty(username)) {
            if (payStatus == 0) {
                ParamsGenerate p = new ParamsGenerate(mActivity);
                // Per-order CP fields are copied into the request one by one as strings. A
                // JSONException stops the copy at that key, but the request is still sent.
                if (cpParams != null) {
                    try {
                        JSONObject cpData = cpParams.getCPData();
                        for (Iterator<String> iterator = cpData.keys(); iterator.hasNext(); ) {
                            String key = iterator.next();
                            p.put(key, cpData.getString(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                OkHttpParams params = new OkHttpParams();
                // The login-time CP name and data from mCpParams are always sent, whatever
                // per-order parameters were supplied.
                p.put("cp", mCpParams.getCpName());
                p.put("data", mCpParams.getCPData());
                p.put("username", username);
                p.put("amount", price);
                p.put("extra", extend_info);
                p.put("_sid", mGameParams.get_server());
                String pay = p.getHttpParams(Constant.COMBINE_SDK_PAY, 1);
                params.put("data", pay);
                String prefixURL = p.getPrefixURL(Constant.BASE_URL);
                OkHttp.getInstance(mActivity).post(prefixURL, params, true, new OKHttpCallback() {
                    @Override
                    public void onSuccess(final String resultStr, Object result) {
                        // A fresh order replaces mPayOrder on every reply, so getPayOrder returns
                        // the most recent attempt even if it failed.
                        mPayOrder = new PayOrder();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultStr);
                                    int status = jsonObject.optInt("status");
                                    String msg = jsonObject.optString("msg");
                                    // Status 6 means an order was created, and it is reported as
                                    // status 7. For example, order_id "A1" with amount 6 gives
                                    // money "6.0", and "A1" as both order id and extend info. A
                                    // missing amount makes optDouble return NaN, so money becomes
                                    // "NaN".
                                    if (status == 6) {
                                        String order_id = jsonObject.getString("order_id");
                                        double amount = jsonObject.optDouble("amount");
                                        mPayOrder.setMoney(String.valueOf(amount));
                                        mPayOrder.setOrderid(order_id);
                                        mPayOrder.setExtendInfo(order_id);
                                        mPayOrder.setProductid(productid);
                                        mPayOrder.setProductname(productname);
                                        mPayOrder.setProductdesc("用于购买" + productname);
                                        mPayOrder.setStatus(7);
                                        mPayOrder.setMsg("获取支付信息成功,启动渠道支付");
                                        mPayOrder.setResult(resultStr);
                                        if (payCallback != null) {
                                            payCallback.onResult(mPayOrder);
                                        }
                                    } else {
                                        // The server message is stored on the order before the
                                        // default text is substituted, so an empty reply leaves
                                        // the order message empty while the log and broadcast use
                                        // the default.
                                        mPayOrder.setStatus(404);
                                        mPayOrder.setMsg(msg);
                                        if (TextUtils.isEmpty(msg)) {
                                            msg = "数据解析错误,服务器返回的信息有误";
                                        }
                                        Log.e(Constant.TAG + "_ERROR", msg);
                                        XCommUtil.sendBroadcast(mActivity, "支付请求失败: " + msg);
                                        if (payCallback != null) {
                                            payCallback.onResult(mPayOrder);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息数据解析异常");
                                    mPayOrder.setStatus(404);
                                    mPayOrder.setMsg("支付信息数据解析异常");
                                    if (payCallback != null) {
                                        payCallback.onResult(mPayOrder);
                                    }
                                    XCommUtil.sendBroadcast(mActivity, "错误提示,支付信息数据解析异常");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        exception.printStackTrace();
                        Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息请求失败" + exception.getMessage());
                        Toast.makeText(mActivity, "支付请求失败: " + exception.getMessage(), Toast.LENGTH_LONG).show();
                        PayOrder order = new PayOrder();
                        order.setStatus(404);
                        order.setMsg("无法连接服务器,检查网络是否连接");
                        if (payCallback != null) {
                            payCallback.onResult(order);
                        }
                        XCommUtil.sendBroadcast(mActivity, exception.getMessage());
                    }
                });
            } else {
                thirdPay(price, extend_info);
            }
        } else {
            XCommUtil.sendBroadcast(mActivity, "您还没登陆,请登陆后支付");
        }
    }

    /**
     * Never returns null; before any order reply it returns an empty PayOrder.
     */
    public PayOrder getPayOrder() {
        if (mPayOrder == null) {
            mPayOrder = new PayOrder();
        }
        return mPayOrder;
    }

    /**
     * Receives 1 when the payment switch is on and 0 otherwise.
     */
    public interface PaySysResult {
        void onResult(int result);
    }

    /**
     * The nested holder delays creating the instance until getInstance first touches it.
     */
    private static class SPMasterAPIHolder {
        private static final MasterAPI INSTANCE = new MasterAPI();
    }

}
