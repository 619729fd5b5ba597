/*
 * Drives DSBridgeApi, the bridge an H5 game calls, through the login page, the session getters,
 * game data and pay against SdkServerStub. Every SPCallback event and every login completion value
 * is recorded as a string in one shared list. bridgeLogin starts a bridge login, runs the main
 * looper and opens the resulting page. The test then plays that page's register and login calls
 * through pageCalls. A second bridge login is cancelled from the page to cover the failure path.
 */
package com.sp.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sp.h5_game.utils.DSBridgeApi;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.dsbridge.CompletionHandler;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.utils.XPreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BridgeTest extends SdkTestBase {
    /**
     * SPCallback messages and the bridge's completion value land here in call order, and the
     * index-based checks below rely on that order.
     */
    private final List<String> events = new ArrayList<String>();
    private DSBridgeApi bridge;

    private SPWebviewActivity bridgeLogin() {
        bridge.login("{}", new CompletionHandler() {
            public void complete(String value) {
                events.add(value);
            }
        });
        // Runs the work that bridge.login posted to the main thread, so the login page has been
        // started before openPage looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return openPage();
    }

    @Test
    public void h5GameLogsInReadsTheSessionSetsDataAndPays() throws Exception {
        startGame();
        bridge = new DSBridgeApi(game, new SPCallback() {
            public void onStartLogin(int code, String msg) {
                events.add("start " + code + " " + msg);
            }

            public void onSuccess(int code, Object result) {
                events.add("success " + code);
            }

            public void onFailure(int code) {
                events.add("failure " + code);
            }
        });
        SPWebviewActivity page = bridgeLogin();
        assertEquals(Constant.LOGIN_H5, page.getIntent().getStringExtra("url"));
        pageCalls(page, new JSONObject().put("type", 10).put("methodName", "r"));
        // Type 10 is the quick register; pageResult reads the new account that the page's callback
        // received.
        JSONObject account = pageResult(page);
        pageCalls(page, account.put("type", 6).put("methodName", "l"));
        // The expected order is the start event at index 0, the login reply JSON at index 1 and
        // the success callback at index 2.
        assertEquals("start 201 {}", events.get(0));
        assertEquals("success 1", events.get(2));
        JSONObject reply = new JSONObject(events.get(1));
        assertEquals(account.getString("username"), reply.getString("username"));
        // Each getter is called with null and must return the value from the login reply, or from
        // the saved loginInfo preference.
        assertEquals(reply.getString("username"), bridge.getUserName(null));
        assertEquals(reply.getString("session_id"), bridge.getSessionID(null));
        assertEquals(reply.getString("token"), bridge.getToken(null));
        assertEquals(reply.getString("timestamp"), bridge.getTimestamp(null));
        assertEquals(XPreferenceUtil.getPreference(game, "loginInfo", "?"), bridge.getLoginInfo(null));
        assertEquals("1001", bridge.getGameID(null));
        assertEquals(game.getPackageName(), bridge.getBundleID(null));

        // With dataType 2, serviceId s9 must become the server in the game params, as the next
        // assertion checks.
        bridge.setGameData("{\"dataType\":\"2\",\"serviceId\":\"s9\",\"serverName\":\"九区\",\"roleId\":\"r9\"}");
        settle();
        GameData data = MasterAPI.getInstance().getGameData();
        assertEquals("s9", MasterAPI.getInstance().getGameParams().get_server());
        // serverName is read by reflection.
        Field serverName = GameData.class.getDeclaredField("serverName");
        serverName.setAccessible(true);
        assertEquals("九区", serverName.get(data));

        bridge.pay("{\"price\":\"12\",\"productName\":\"月卡\",\"productId\":\"card\",\"extrainfo\":\"h5-order\"}");
        Intent pay = shadowOf(game).getNextStartedActivity();
        // substring(1) drops the first character of PAY_SUBMIT before it is joined to BASE_URL,
        // which ends with a slash.
        assertEquals(Constant.BASE_URL + Constant.PAY_SUBMIT.substring(1), pay.getStringExtra("url"));
        // postData holds a JSON object whose data field is itself a JSON string, so it is parsed
        // twice.
        JSONObject order = new JSONObject(new JSONObject(pay.getStringExtra("postData")).getString("data"));
        // A single string checks the price 12, the extrainfo h5-order and the server s9 set
        // earlier by setGameData.
        assertEquals("12/h5-order/s9", order.getString("amount") + "/" + order.getString("extra") + "/" + order.getString("_sid"));

        // Clearing the list makes the cancel path's events start again at index 0.
        events.clear();
        page = bridgeLogin();
        ((JSMethod) shadowOf(webView(page)).getJavascriptInterface("spsdk")).wv_cancel_play("");
        settle();
        // A cancelled page yields the start event and then a 404 failure; only the first two
        // entries are compared.
        assertEquals("[start 201 {}, failure 404]", events.subList(0, 2).toString());
    }
}
