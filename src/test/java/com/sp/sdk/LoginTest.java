/*
 * Plays the SDK's login flows from the example game against SdkServerStub: the H5 login page, the
 * native dialog with manual and automatic login, channel login checked by the server, cancelling
 * the page, and logout from the game and from the user center. Results are read from
 * GameActivity.shown through shown(prefix), from toasts and from the preferences the SDK writes.
 * floatButton finds the floating user button among the window manager's views, so its presence
 * shows a logged-in session.
 */
package com.sp.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.example.GameActivity;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.view.SPLogin;
import com.sp.stub.ChannelStub;
import com.sp.stub.SdkServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class LoginTest extends SdkTestBase {

    /**
     * Searches the views added to the window manager for a TextView whose text is 用户; null means
     * no floating button is attached.
     */
    private View floatButton() {
        ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v instanceof TextView && "用户".contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Empty string is the default, so a missing key reads as empty.
     */
    private String pref(String key) {
        return XPreferenceUtil.getPreference(game, key, "");
    }

    @Test
    public void pageLoginTellsTheGameAndSavesTheSession() throws Exception {
        startGame();
        game.login.performClick();
        SPWebviewActivity page = openPage();
        pageCalls(page, new JSONObject().put("type", 10).put("methodName", "onReg"));
        JSONObject account = pageResult(page);
        JSONObject login = new JSONObject().put("type", 6).put("methodName", "onLogin")
                .put("username", account.getString("username"));
        // The same login object is reused and only its password is replaced, the first time with a
        // wrong one.
        pageCalls(page, login.put("password", "wrong"));
        // A wrong password sends status 1 to the page, sends no login line to the game and shows a
        // toast with error code 1.
        assertEquals(1, pageResult(page).getInt("status"));
        assertNull(shown("login:"));
        assertEquals("账号或密码错误[错误码: 1]", ShadowToast.getTextOfLatestToast());
        pageCalls(page, login.put("password", account.getString("password")));
        assertEquals(Constant.LOGIN_H5, page.getIntent().getStringExtra("url"));
        String user = MasterAPI.getInstance().getUsername();
        // The success line carries the username from MasterAPI and the sessionId saved in
        // preferences, so the two must agree.
        assertEquals("login: 1 登陆成功 user=" + user + " session=" + pref("sessionId"), shown("login:"));
        assertFalse(pref("token").isEmpty());
        assertEquals(user, new JSONObject(pref("loginInfo")).getString("username"));
        assertTrue(page.isFinishing());
        // A successful login attaches the floating button.
        assertNotNull(floatButton());
    }

    @Test
    public void nativeDialogLogsInByButtonAndAutomatically() throws Exception {
        // Switches on the native login dialog in SdkServerStub before the game starts, because
        // start-up reads it.
        SdkServerStub.nativeStatus = 1;
        startGame();
        // Set to true here so the next check shows that the login tap itself resets it to false.
        XPreferenceUtil.savePreference(game, "autologin", true);
        game.login.performClick();
        assertFalse(XPreferenceUtil.getPreference(game, "autologin", true));
        SPLogin dialog = MasterAPI.getInstance().getLoginDialog();
        assertTrue(dialog.isShowing());
        String user = "n" + System.nanoTime();
        // A type 8 call with a fresh username and password puts this account in place, which lets
        // the typed login below succeed.
        new JSMethod(game).wv_data(new JSONObject().put("type", 8).put("username", user).put("password", "pw1").toString());
        settle();
        // The tap cleared auto-login, so the dialog shows the checkbox unticked.
        assertFalse(((CheckBox) dialog.findViewById(R.id.sp_login_auto)).isChecked());
        ((EditText) dialog.findViewById(R.id.sp_login_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.sp_login_password)).setText("pw1");
        dialog.findViewById(R.id.sp_login_btn).performClick();
        settle();
        assertTrue(shown("login:").startsWith("login: 1 登陆成功 user=" + user));
        // A successful login dismisses the dialog.
        assertFalse(dialog.isShowing());
        GameActivity.shown.clear();
        game.login.performClick();
        settle();
        dialog = MasterAPI.getInstance().getLoginDialog();
        assertTrue(dialog.isShowing());
        // The dialog holds the last account, but auto-login is off, so showing it logs nothing in.
        assertNull(shown("login:"));
        ((CheckBox) dialog.findViewById(R.id.sp_login_auto)).setChecked(true);
        dialog.findViewById(R.id.sp_login_btn).performClick();
        settle();
        assertTrue(shown("login:").startsWith("login: 1 登陆成功 user=" + user));
        // Now that autologin is saved as true, the next login tap succeeds after logout without
        // any button press.
        game.logout.performClick();
        GameActivity.shown.clear();
        game.login.performClick();
        settle();
        assertTrue(shown("login:").startsWith("login: 1 登陆成功 user=" + user));
    }

    @Test
    public void channelLoginIsVerifiedByTheServer() throws Exception {
        // SDK_CHANNEL=1 sends login through the channel, which ChannelStub answers.
        startGame("SDK_CHANNEL", "1");
        game.login.performClick();
        settle();
        assertTrue(shown("login:").startsWith("login: 1 登录成功 user=stub_channel_10001 session="));
        assertEquals("stub_channel_10001", MasterAPI.getInstance().getUsername());
        // An empty channel user id makes the server refuse the login; the finally block restores
        // 10001 so later tests see the usual id even if this one fails.
        ChannelStub.userId = "";
        try {
            game.login.performClick();
            settle();
        } finally {
            ChannelStub.userId = "10001";
        }
        // The refusal reaches the game as code 404 with no user and no session.
        assertEquals("login: 404 渠道用户信息缺失[错误码: 1] user=null session=null", shown("login:"));
        assertEquals("渠道用户信息缺失[错误码: 1]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheLoginPageCancelsTheLogin() throws Exception {
        startGame();
        game.login.performClick();
        SPWebviewActivity page = openPage();
        ((JSMethod) shadowOf(webView(page)).getJavascriptInterface("spsdk")).wv_cancel_play("");
        settle();
        assertEquals("login: 404 用户取消登陆 user=null session=null", shown("login:"));
        assertTrue(page.isFinishing());
        GameActivity.shown.clear();
        game.login.performClick();
        // The back key is the second way to cancel, and it reports the same 404 line.
        openPage().onBackPressed();
        assertEquals("login: 404 用户取消登陆 user=null session=null", shown("login:"));
    }

    @Test
    public void logoutFromTheGameAndFromTheUserCenter() throws Exception {
        startGame();
        login();
        game.logout.performClick();
        assertEquals("logout listener called", shown("logout"));
        assertEquals("", MasterAPI.getInstance().getUsername());
        assertNull(floatButton());
        GameActivity.shown.clear();
        login();
        floatButton().performClick();
        SPWebviewActivity center = openPage();
        assertEquals(Constant.USER_CENTER, center.getIntent().getStringExtra("url"));
        // Type 12 from the user center page logs out the same way the game's button does.
        pageCalls(center, new JSONObject().put("type", 12));
        assertEquals("logout listener called", shown("logout"));
        assertEquals("", MasterAPI.getInstance().getUsername());
        assertNull(floatButton());
        assertTrue(center.isFinishing());
        // a game that set no logout listener still logs out
        login();
        // Even with the listener cleared, logout must still clear the username.
        com.sp.sdk.core.MainController.getInstance().setLogoutListener(null);
        game.logout.performClick();
        assertEquals("", MasterAPI.getInstance().getUsername());
    }
}
