// Stand-in for a distribution channel's adapter (an IChannelAPI: the channel's own sign-in and billing),
// which a game hands to MainSDK.init. Its user is signed in by the SDK server through MasterAPI.verificationLogin;
// its billing never takes money: every order answers unpaid unless a test itself calls setNextPaymentPaid(true).
package com.sp.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.master.IChannelAPI;

import org.json.JSONObject;

public class ChannelStub implements IChannelAPI {
    private static final String TAG = "ChannelStub";
    /** the channel's signed-in user id (a setting) */
    public static String userId = "10001";
    private static boolean nextPaymentPaid = false;

    /** only a test's own call may mark the next payment paid */
    public static void setNextPaymentPaid(boolean paid) {
        nextPaymentPaid = paid;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, ConfigParams configParams, InitCallback callback) {
        callback.onResult(1, "渠道初始化成功: " + configParams.getString("sp_channel"));
    }

    @Override
    public void login(LoginCallback callBack) {
        try {
            JSONObject data = new JSONObject();
            data.put("uid", userId);
            MasterAPI.getInstance().verificationLogin(new CPParams("stub_channel", data), callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout() {
        Log.i(TAG, "logout " + userId);
    }

    @Override
    public void setLogoutListener(LogoutCallback logoutListener) {
        // 替身渠道不会自己登出, 游戏的登出由MainController通知
    }

    @Override
    public void pay(String price, String extendInfo, String productId, String productName, final PayCallback callBack) {
        MasterAPI.getInstance().reqPayOrder(price, extendInfo, productId, productName, new PayCallback() {
            @Override
            public void onResult(PayOrder order) {
                // 下单成功(7)后由渠道收款: 替身不收款, 除非测试自己标记已付
                if (order.getStatus() == 7) {
                    order.setStatus(nextPaymentPaid ? 1 : 404);
                    order.setMsg(nextPaymentPaid ? "支付成功" : "渠道支付未完成");
                    nextPaymentPaid = false;
                }
                callBack.onResult(order);
            }
        });
    }

    @Override
    public void setGameData(GameData data) {
        Log.i(TAG, "setGameData type " + data.getDataType() + " server " + data.getServerid());
    }

    @Override
    public void exit(ExitListener exitListener) {
        exitListener.onExit(1, "渠道退出");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
