/*
 * Keeps at most one floating TextView in a window added through WindowManager. createView adds it
 * once, and removeView takes it away so it can be created again. A click opens
 * Constant.USER_CENTER in SPWebviewActivity with the spsdk interface. getInstance swaps in any
 * non-null context it receives, so later calls to createView or onClick use the latest one.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.XCommUtil;

/**
 * 悬浮按钮, 点击打开用户中心
 */
public class FloatManager {
    private static FloatManager sInstance;
    private Context mContext;
    /**
     * Stored when the view is added, so removeView goes through the same manager even if mContext
     * changed since.
     */
    private WindowManager mWindowManager;
    /**
     * Non-null only while the view is attached; it prevents a second addView.
     */
    private View mFloatView;

    private FloatManager(Context context) {
        mContext = context;
    }

    public static synchronized FloatManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FloatManager(context);
        } else if (context != null) {
            // A view already on screen is not moved; only later calls use the new context.
            sInstance.mContext = context;
        }
        return sInstance;
    }

    public void createView() {
        if (mFloatView != null) {
            return;
        }
        TextView button = new TextView(mContext);
        button.setText("用户");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xFF1E88E5);
        button.setGravity(Gravity.CENTER);
        button.setPadding(20, 20, 20, 20);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses mContext as it is at click time, not as it was at creation.
                XCommUtil.startWebViewActivity(mContext, "", Constant.USER_CENTER, "spsdk", true, SPWebviewActivity.class);
            }
        });
        // Sizes the view to its content. FLAG_NOT_FOCUSABLE leaves key input to the windows below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pinned to the left edge and centred vertically.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(button, params);
        mFloatView = button;
    }

    public void removeView() {
        if (mFloatView != null) {
            mWindowManager.removeView(mFloatView);
            // Cleared so that createView can add a new view.
            mFloatView = null;
        }
    }
}
