/*
 * Covers pay from the example game: the built-in pay page opened with the order as post data, and
 * the refusals before init, game data and login. It also covers channel pay, which makes an order,
 * or falls back to the pay page when the server's thirdPay switch is on. Outcomes are read from
 * the started activity's intent, from GameActivity.shown, from toasts and from MasterAPI's pay
 * order.
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sp.example.GameActivity;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.stub.SdkServerStub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {

    @Test
    public void builtInPayOpensThePayPageWithTheOrder() throws Exception {
        startGame();
        login();
        // Role data must be sent before pay; it sets the server s1 that the order carries.
        game.roleData.performClick();
        settle();
        game.pay.performClick();
        // While the page opens, the game is told code 7 with no message and no order.
        assertEquals("pay: 7 null order=null", shown("pay:"));
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/pay/order/submit", page.getStringExtra("url"));
        // The data field of postData is a JSON string, hence the two parses.
        JSONObject order = new JSONObject(new JSONObject(page.getStringExtra("postData")).getString("data"));
        assertEquals(MasterAPI.getInstance().getUsername(), order.getString("username"));
        assertEquals("s1", order.getString("_sid"));
        assertEquals("6", order.getString("amount"));
        assertEquals("order-1", order.getString("extra"));
    }

    @Test
    public void payIsRefusedBeforeInitGameDataAndLogin() throws Exception {
        // Built without startGame, so no permissions are granted and the SDK is never initialised.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.pay.performClick();
        assertEquals("pay: 404 SDK未能正常初始化,请重启游戏 order=null", shown("pay:"));
        // Each following step clears one check so the next refusal shows: first missing game data
        // (1001), then missing login (1003).
        startGame();
        game.pay.performClick();
        settle();
        assertEquals("无法获取游戏信息请确认已经进入游戏[错误码: 1001]", ShadowToast.getTextOfLatestToast());
        game.roleData.performClick();
        game.pay.performClick();
        settle();
        assertEquals("您还没登陆,请登陆之后再支付[错误码: 1003]", ShadowToast.getTextOfLatestToast());
        // Clearing the game params and calling thirdPay directly reaches the init check, 1002.
        MasterAPI.getInstance().setGameParams(null);
        MasterAPI.getInstance().thirdPay("6", "order-1");
        settle();
        assertEquals("游戏没有初始化,请初始化之后再支付[错误码: 1002]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelPayMakesTheOrderAndAnswersUnpaid() throws Exception {
        startGame("SDK_CHANNEL", "1");
        game.login.performClick();
        settle();
        game.roleData.performClick();
        settle();
        game.pay.performClick();
        settle();
        // The channel order id starts with SP.
        String orderId = MasterAPI.getInstance().getPayOrder().getOrderid();
        assertTrue(orderId.startsWith("SP"));
        // MainController hands the game a copy of the channel order without its message
        assertEquals("pay: 404 null order=" + orderId, shown("pay:"));
        // The stored money reads 6.0.
        assertEquals("6.0", MasterAPI.getInstance().getPayOrder().getMoney());
        // the server's switch sends the order to the built-in pay page instead
        SdkServerStub.thirdPay = true;
        game.pay.performClick();
        settle();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18080/pay/order/submit", page.getStringExtra("url"));
    }

    @Test
    public void channelOrderGatesAndServerRefusals() throws Exception {
        startGame("SDK_CHANNEL", "1");
        GameActivity.shown.clear();
        // Before the channel login, pay is refused with 1004.
        game.pay.performClick();
        settle();
        assertEquals("[错误码: 1004]无法获取渠道信息,请确认是否登陆", ShadowToast.getTextOfLatestToast());
        game.login.performClick();
        settle();
        game.pay.performClick();
        settle();
        // After login but before role data, server info is missing (1001) and the game is told
        // nothing.
        assertEquals("[错误码: 1001]无法获取服务器信息,请重新登陆游戏", ShadowToast.getTextOfLatestToast());
        assertNull(shown("pay:"));
        game.roleData.performClick();
        // The server refuses amount 0, and the pay order ends up with status 404 and the server's
        // message.
        MasterAPI.getInstance().reqPayOrder("0", "order-1", "gem", "钻石", null);
        settle();
        assertEquals("支付请求失败: 充值金额有误", ShadowToast.getTextOfLatestToast());
        assertEquals(404, MasterAPI.getInstance().getPayOrder().getStatus());
        assertEquals("充值金额有误", MasterAPI.getInstance().getPayOrder().getMsg());
    }
}
