/*
 * Opens web pages by starting cls with an explicit intent that carries the url, the postData and
 * the JavaScript interface name under fixed keys. Every public overload funnels into the private
 * one. sendBroadcast sends text, under the msg extra, to receivers of Constant.MSG_RECEIVER.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.sp.sdk.logic.Constant;

public class XCommUtil {

    /**
     * 打开网页, 注册名为jsInterface的JS接口
     */
    public static void startWebViewActivity(Context context, String title, String url, String jsInterface,
                                            boolean isGet, Class<?> cls) {
        // Only url and jsInterface reach the intent; postData is null.
        startWebViewActivity(context, url, null, jsInterface, cls);
    }

    /**
     * 以表单提交postData(JSON)打开网页
     */
    public static void startWebViewActivity(Context context, String url, String postData, String jsInterface,
                                            int postType, Class<?> cls) {
        // postType does not reach the intent.
        startWebViewActivity(context, url, postData, jsInterface, cls);
    }

    public static void startWebViewActivity(Context context, String title, String url, Class<?> cls) {
        // Uses Constant.NATIVE_INTERFACE as the interface name and passes no post data.
        startWebViewActivity(context, url, null, Constant.NATIVE_INTERFACE, cls);
    }

    private static void startWebViewActivity(Context context, String url, String postData, String jsInterface,
                                             Class<?> cls) {
        // The extra keys are url, postData and Javascript_Interface, which the started activity
        // reads.
        Intent intent = new Intent(context, cls);
        intent.putExtra("url", url);
        intent.putExtra("postData", postData);
        intent.putExtra("Javascript_Interface", jsInterface);
        context.startActivity(intent);
    }

    /**
     * 发送消息广播, 由MsgBroadcastReceiver提示给玩家
     */
    public static void sendBroadcast(Context context, String msg) {
        // Only receivers registered for Constant.MSG_RECEIVER see the message, for example
        // MsgBroadcastReceiver.
        Intent intent = new Intent(Constant.MSG_RECEIVER);
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }
}
