/*
 * Shows the msg extra of each received broadcast as a long toast; XCommUtil.sendBroadcast puts its
 * text in that extra.
 */
package com.sp.sdk.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sp.sdk.utils.ToastUtils;

/**
 * 提示SDK发出的消息
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ToastUtils.toastLong(context, intent.getStringExtra("msg"));
    }
}
