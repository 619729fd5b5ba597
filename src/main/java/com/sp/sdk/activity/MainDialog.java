/*
 * Prompt dialog built from the sp_main_dialog layout, with its tip text and three buttons found by
 * resource name; callers set texts, click listeners and cancel-button visibility through the
 * setters.
 */
package com.sp.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 提示框: 提示文字 + 取消/其他/确定三个按钮
 */
public class MainDialog extends Dialog {

	private TextView mTip;
	private Button mCancel;
	private Button mOther;
	private Button mConfirm;

	public MainDialog(Context context) {
		super(context);
		// Android requires the title feature to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(XResourceUtil.getLayoutId(context, "sp_main_dialog"));
		mTip = findViewById(XResourceUtil.getId(context, "sp_dialog_tip"));
		mCancel = findViewById(XResourceUtil.getId(context, "sp_dialog_cancel"));
		mOther = findViewById(XResourceUtil.getId(context, "sp_dialog_other"));
		mConfirm = findViewById(XResourceUtil.getId(context, "sp_dialog_confirm"));
	}

	public void setTipText(String text) {
		mTip.setText(text);
	}

	public void setCancelText(String text) {
		mCancel.setText(text);
	}

	public void setOtherText(String text) {
		mOther.setText(text);
	}

	public void setConfimText(String text) {
		mConfirm.setText(text);
	}

	/**
	 * Takes a View.OnClickListener, so it overloads rather than overrides Dialog's
	 * setOnCancelListener and only handles clicks on the cancel button.
	 */
	public void setOnCancelListener(View.OnClickListener listener) {
		mCancel.setOnClickListener(listener);
	}

	public void setOnOhterListener(View.OnClickListener listener) {
		mOther.setOnClickListener(listener);
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		mConfirm.setOnClickListener(listener);
	}

	public void setCancelIsGone(boolean isGone) {
		// GONE also frees the button's space in the layout, unlike INVISIBLE.
		mCancel.setVisibility(isGone ? View.GONE : View.VISIBLE);
	}
}
