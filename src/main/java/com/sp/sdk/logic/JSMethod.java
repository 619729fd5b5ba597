/*
 * Exposes native actions to JavaScript in a WebView through methods marked @JavascriptInterface.
 * Some actions run directly, such as copying text to the clipboard or opening a chat link. Page
 * events are forwarded as broadcasts with the action action_js_callback_result: closing, going
 * back, cookie sync, verification results and a cancelled payment. A string extra named type tells
 * a receiver which event it is. wv_data handles account work: it reads a numeric type from a JSON
 * string and passes the object to the LoginModel created with this bridge.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;

import org.json.JSONObject;

public class JSMethod {
    private Activity mContext;
    private ClipboardManager cmb;
    /**
     * Created once per bridge from the same activity and reused by every wv_data call.
     */
    private LoginModel mLoginModel;

    public JSMethod(Activity context) {
        mContext = context;
        mLoginModel = new LoginModel(mContext);
    }

    @JavascriptInterface
    public void copy(String st) {
        // Shows the toast before writing st to the clipboard; unlike wv_clipboard, this toast
        // leaves out the copied text.
        Toast.makeText(mContext, "已经复制在剪切板中了哦！", Toast.LENGTH_SHORT).show();
        cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(st);
    }

    @JavascriptInterface
    public void startQQ(String qqNumber) {
        try {
            // The number is appended unencoded to a chat URI. If no installed app handles that
            // URI, startActivity throws, and the catch shows a toast asking the user to check that
            // the app is installed.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toastLong(mContext, "QQ启动失败,请检查是否安装QQ");
        }
    }

    @JavascriptInterface
    public void syncCookies(int inputType) {
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "syncCookies");
        // inputType is passed through unchanged for the receiver to interpret.
        intent.putExtra("inputType", inputType);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void setReferer(String referer) {
        // Saved under the preference key referer before broadcasting, so the value outlasts this
        // event; the broadcast carries the same value with type wx_referer.
        XPreferenceUtil.savePreference(mContext, "referer", referer);
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "wx_referer");
        intent.putExtra("referer", referer);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void onVerifyResult(int status, String msg) {
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "idcard_verify");
        // status and msg come from the verification page and are forwarded unchanged under type
        // idcard_verify.
        intent.putExtra("status", status);
        intent.putExtra("msg", msg);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void wv_clipboard(String str) {
        Toast.makeText(mContext, "已经复制在剪切板中了哦！" + str, Toast.LENGTH_SHORT).show();
        cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(str);
    }

    // 玩家中途关闭支付
    @JavascriptInterface
    public void wv_cancel_play(String msg) {
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "cancel_play");
        intent.putExtra("msg", msg);
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void wv_close() {
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "close_page");
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void wv_back() {
        Intent intent = new Intent();
        intent.setAction("action_js_callback_result");
        intent.putExtra("type", "back_page");
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void wv_data(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt yields 0 when type is missing or not numeric, and no case matches 0, so such
            // input does nothing; malformed JSON throws and is only logged by the catch.
            int type = jsonObject.optInt("type");
            // Built on every call, though only six branches pass it on: login, quick register,
            // password recovery, the first-UI code request, phone login and register.
            ParamsGenerate paramsGenerate = new ParamsGenerate(mContext);

            switch (type) {
                case 6:
                    //用户登录
                    mLoginModel.login(jsonObject, paramsGenerate);
                    break;
                case 12:
                    //用户退出
                    mLoginModel.logout(jsonObject);
                    break;
                case 10:
                    //快速注册
                    mLoginModel.quickRegister(jsonObject, paramsGenerate);
                    break;
                case 2:
                    //忘记密码
                    mLoginModel.getPassword(jsonObject, paramsGenerate);
                    break;
                case 3:
                    //修改密码
                    mLoginModel.modifyPassword(jsonObject);
                    break;
                case 4:
                    //绑定手机
                    mLoginModel.bindingPhone(jsonObject);
                    break;
                case 1:
                    //获取短信验证码
                    mLoginModel.getCode(jsonObject, paramsGenerate);
                    break;
                case 13:
                    //获取短信验证码,第二套UI
                    mLoginModel.getCode2(jsonObject);
                    break;
                case 11:
                    //快速登录
                    mLoginModel.phoneLogin(jsonObject, paramsGenerate);
                    break;
                case 8:
                    //普通注册
                    mLoginModel.register(jsonObject, paramsGenerate);
                    break;
                case 7:
                    //获取账号信息
                    mLoginModel.getAccount(jsonObject);
                    break;
                case 9:
                    //删除缓存的账号
                    mLoginModel.deleteAccount(jsonObject);
                    break;
                case 5:
                    //绑定id
                    mLoginModel.bdIDCard(jsonObject);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
