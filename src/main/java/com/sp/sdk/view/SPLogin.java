/*
 * Shows a dialog with no title bar that has username and password fields and an auto-login
 * checkbox, filled in from the account CommonUtil reports as last logged in. The login button and
 * show() both end in login(), which puts the credentials in a JSON object and passes it to a new
 * LoginModel. Before it logs in, the button saves the checkbox state under the "autologin"
 * preference. Call setIsAutoLogin before show() if show() should log in the stored account without
 * a tap.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生登录框
 */
public class SPLogin extends Dialog {
    private Activity mActivity;
    private EditText mUserName;
    private EditText mPassword;
    private CheckBox mAutoLogin;
    private Account mAccount;
    private boolean mIsAutoLogin;

    public SPLogin(Activity activity) {
        super(activity);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(XResourceUtil.getLayoutId(activity, "sp_login_dialog"));
        mUserName = findViewById(XResourceUtil.getId(activity, "sp_login_username"));
        mPassword = findViewById(XResourceUtil.getId(activity, "sp_login_password"));
        mAutoLogin = findViewById(XResourceUtil.getId(activity, "sp_login_auto"));
        // This may be null; then the fields stay empty and show() never logs in by itself.
        mAccount = CommonUtil.getLastLoginAccount();
        if (mAccount != null) {
            mUserName.setText(mAccount.getUserName());
            mPassword.setText(mAccount.getPassword());
        }
        findViewById(XResourceUtil.getId(activity, "sp_login_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XPreferenceUtil.savePreference(mActivity, "autologin", mAutoLogin.isChecked());
                login(mUserName.getText().toString(), mPassword.getText().toString());
            }
        });
    }

    /**
     * Sets the flag that show() reads and mirrors it in the checkbox, so a later button tap saves
     * the same value unless the user changes it.
     */
    public void setIsAutoLogin(boolean isAutoLogin) {
        mIsAutoLogin = isAutoLogin;
        mAutoLogin.setChecked(isAutoLogin);
    }

    @Override
    public void show() {
        // The dialog goes on screen before any automatic login starts, and this method never
        // dismisses it.
        super.show();
        // 自动登录上次的账号
        if (mIsAutoLogin && mAccount != null) {
            login(mAccount.getUserName(), mAccount.getPassword());
        }
    }

    private void login(String username, String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new LoginModel is made for every call, and this dialog keeps no reference to it or to
        // its result.
        new LoginModel(mActivity).login(json, new ParamsGenerate(mActivity));
    }
}
