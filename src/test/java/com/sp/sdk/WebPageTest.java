/*
 * Robolectric tests drive the SDK's web page through its JS bridge and check the results against
 * SdkServerStub and the SDK's local state. open starts the game once if needed, clicks login and
 * keeps the opened SPWebviewActivity in page. call and pageArray both read that field, so each
 * test calls open first. Each request is a JSON object with a numeric type and name/value fields.
 * Types 7 and 9 are read back from the last URL loaded into the web view instead of through
 * pageResult.
 */
package com.sp.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.CookieManager;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.stub.SdkServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class WebPageTest extends SdkTestBase {
    private SPWebviewActivity page;

    /**
     * Each call clicks login again and replaces page, so later call and pageArray invocations
     * target the newest page; plainPageCalls relies on this for its second page.
     */
    private SPWebviewActivity open() throws Exception {
        if (game == null) {
            startGame();
        }
        game.login.performClick();
        return page = openPage();
    }

    /**
     * Fields come as name/value pairs, so call(1, "phone", p) adds phone=p. An odd count throws at
     * fields[i + 1], and a name that is not a String fails the cast.
     */
    private JSONObject call(int type, Object... fields) throws Exception {
        JSONObject data = new JSONObject().put("type", type).put("methodName", "cb");
        for (int i = 0; i < fields.length; i += 2) {
            data.put((String) fields[i], fields[i + 1]);
        }
        pageCalls(page, data);
        // Types 7 and 9 return null here, so callers must not chain on their result.
        return type == 7 || type == 9 ? null : pageResult(page);
    }

    /**
     * Asks for an SMS code with type 1, requires status 0, then reads the code the stub stored for
     * that phone.
     */
    private String code(String phone) throws Exception {
        assertEquals(0, call(1, "phone", phone).getInt("status"));
        return SdkServerStub.smsCode(phone);
    }

    @Test
    public void phoneCodeLoginResetBindAndVerify() throws Exception {
        open();
        // Takes "13" plus nanoTime mod 10^9 padded to nine digits, giving eleven digits. For
        // example, 42 becomes 13000000042.
        String phone = String.format("13%09d", System.nanoTime() % 1000000000L);
        call(11, "phone", phone, "code", code(phone));
        String user = MasterAPI.getInstance().getUsername();
        assertTrue(shown("login:").startsWith("login: 1 登陆成功 user=" + user));
        assertEquals(user, CommonUtil.getLastLoginAccount().getUserName());
        assertEquals(0, call(13, "phone", phone).getInt("status"));
        // A reset with a code must report the account already logged in for this phone, and it
        // sets pw2, which type 3 then changes.
        assertEquals(user, call(2, "phone", phone, "code", SdkServerStub.smsCode(phone), "password", "pw2")
                .getString("username"));
        assertEquals(0, call(3, "password", "pw2", "newPassword", "pw3").getInt("status"));
        // The new password must reach the last stored login account, not only the server.
        assertEquals("pw3", CommonUtil.getLastLoginAccount().getPassword());
        // Keeps the same digits under prefix 15, so the bound number differs from the login phone.
        String other = "15" + phone.substring(2);
        assertEquals("手机绑定成功", call(4, "phone", other, "code", code(other)).getString("msg"));
        assertEquals("实名认证成功", call(5, "name", "张三", "idcard", "11010519491231002X").getString("msg"));
    }

    @Test
    public void registerListAndDeleteStoredAccounts() throws Exception {
        open();
        // nanoTime keeps both names fresh on each run, so registrations don't collide.
        String a = "a" + System.nanoTime(), b = "b" + System.nanoTime();
        assertEquals(a, call(8, "username", a, "password", "pa").getString("username"));
        call(8, "username", b, "password", "pb");
        // Registering a again under another password must fail with status 2.
        assertEquals(2, call(8, "username", a, "password", "px").getInt("status"));
        call(7);
        // b is listed before a, and a keeps pa rather than px, so the rejected duplicate was not
        // stored.
        assertEquals("[{\"username\":\"" + b + "\",\"password\":\"pb\"},{\"username\":\"" + a + "\",\"password\":\"pa\"}]",
                pageArray());
        call(9, "username", b);
        assertEquals("[{\"username\":\"" + a + "\",\"password\":\"pa\"}]", pageArray());
    }

    private String pageArray() throws Exception {
        // Parses the text between the first "('" and the last "')" of the last loaded URL as a
        // JSON array. toString re-serialises it so formatting doesn't affect the comparison.
        String call = shadowOf(webView(page)).getLastLoadedUrl();
        return new JSONArray(call.substring(call.indexOf("('") + 2, call.lastIndexOf("')"))).toString();
    }

    @Test
    public void plainPageCalls() throws Exception {
        open();
        // Gets the object registered under "spsdk" so bridge methods can be called directly.
        JSMethod js = (JSMethod) shadowOf(webView(page)).getJavascriptInterface("spsdk");
        String url = page.getIntent().getStringExtra("url");
        CookieManager.getInstance().setCookie(url, "sid=abc");
        js.syncCookies(0);
        settle();
        // The cookie set in CookieManager must appear in OkHttp's cookie jar for the same URL.
        // get(0) assumes at least one cookie.
        Cookie cookie = OkHttp.getInstance(game).getClient().cookieJar().loadForRequest(HttpUrl.parse(url)).get(0);
        assertEquals("sid=abc", cookie.name() + "=" + cookie.value());
        js.copy("c1");
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("c1", clip.getText().toString());
        js.wv_clipboard("c2");
        assertEquals("c2", clip.getText().toString());
        js.setReferer("https://ref.example");
        settle();
        assertEquals("https://ref.example", XPreferenceUtil.getPreference(game, "referer", ""));
        ShadowWebView web = shadowOf(webView(page));
        // Overriding navigation must return true and reload with the stored Referer header.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView(page), "https://x.example"));
        assertEquals("https://ref.example", web.getLastAdditionalHttpHeaders().get("Referer"));
        js.onVerifyResult(1, "认证通过");
        settle();
        assertEquals("认证通过", ShadowToast.getTextOfLatestToast());
        // When the web view can go back, wv_back goes back once and keeps the page open. When it
        // can't, wv_back finishes the page.
        web.setCanGoBack(true);
        js.wv_back();
        settle();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        js.wv_back();
        settle();
        assertTrue(page.isFinishing());
        // A second page is opened because the first is already finishing, and wv_close must finish
        // it.
        SPWebviewActivity second = open();
        ((JSMethod) shadowOf(webView(second)).getJavascriptInterface("spsdk")).wv_close();
        settle();
        assertTrue(second.isFinishing());
    }
}
