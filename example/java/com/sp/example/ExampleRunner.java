/*
 * Drives the example game end to end in one test: it starts the local SDK server, builds
 * GameActivity, then plays each user action in order and prints what happens. The actions are
 * permissions, login through the SDK web page, role data, pay, the DSBridgeApi login and pay path,
 * logout, pay after logout, and exit. Web pages are never rendered; the runner calls the page's
 * registered JSMethod directly and reads back the JavaScript URL the page was sent. Every
 * asynchronous step is followed by settle. Started activities come off the game's queue of started
 * intents in launch order, so steps cannot be freely reordered.
 */
package com.sp.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.sp.h5_game.utils.DSBridgeApi;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.dsbridge.CompletionHandler;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.stub.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the example game under Robolectric against the server stand-in and plays the user, printing each step.
 * Run: mvn test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    /**
     * Set by play before answerPermissions runs, which reads it.
     */
    private GameActivity game;

    @Test
    public void play() throws Exception {
        SdkServerStub.start();
        // setup() runs create, start and resume, so GameActivity's onCreate initialises the SDK
        // here.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        step("start: the SDK asks for permissions");
        answerPermissions();
        settle(game);
        // Takes the oldest started intent not yet consumed; the runner treats it as the splash,
        // whose image name SplashActivity reads from the splashImgName extra.
        Intent splash = shadowOf(game).getNextStartedActivity();
        step("splash shown: " + splash.getComponent().getShortClassName() + " " + splash.getStringExtra("splashImgName"));

        step("tap login");
        game.login.performClick();
        SPWebviewActivity page = openPage(game);
        // The object the page registered under the name spsdk; calling wv_data on it plays the
        // part of the page's JavaScript sending a message.
        JSMethod js = (JSMethod) shadowOf(webView(page)).getJavascriptInterface("spsdk");
        step("login page: quick register");
        js.wv_data("{\"type\":10,\"methodName\":\"onRegister\"}");
        settle(game);
        // The SDK answers through WebViewActivity.callPage, which loads a
        // javascript:methodName('result') URL, so the last loaded URL holds the reply.
        String call = shadowOf(webView(page)).getLastLoadedUrl();
        step("page callback: " + call);
        // Cuts out the quoted argument: for javascript:f('{"a":1}') indexOf("('") is 12, so the
        // text starts at 14 and ends just before the final ').
        String reply = call.substring(call.indexOf("('") + 2, call.lastIndexOf("')"));
        org.json.JSONObject account = new org.json.JSONObject(reply);
        step("login page: log in as " + account.getString("username"));
        js.wv_data(new org.json.JSONObject().put("type", 6).put("methodName", "onLogin")
                .put("username", account.getString("username")).put("password", account.getString("password")).toString());
        settle(game);
        step("login page finishing: " + page.isFinishing());

        step("tap role data");
        game.roleData.performClick();
        settle(game);
        step("tap pay (built-in pay page)");
        game.pay.performClick();
        settle(game);
        // The pay page is taken from the started intents; its postData extra is what
        // WebViewActivity submits as a form to the url.
        Intent payPage = shadowOf(game).getNextStartedActivity();
        step("pay page: " + payPage.getStringExtra("url") + " posting " + payPage.getStringExtra("postData"));

        step("H5 game page through DSBridgeApi");
        DSBridgeApi bridge = new DSBridgeApi(game, new SPCallback() {
            public void onStartLogin(int code, String msg) {
                step("bridge: login started " + code + " " + msg);
            }

            public void onSuccess(int code, Object result) {
                step("bridge: login success " + code);
            }

            public void onFailure(int code) {
                step("bridge: login failed " + code);
            }
        });
        bridge.login("{\"from\":\"h5\"}", new CompletionHandler() {
            public void complete(String value) {
                step("bridge: handler got " + value);
            }
        });
        settle(game);
        // After the bridge login a new SDK web page is taken from the started intents, and that
        // page's own spsdk interface is fetched.
        page = openPage(game);
        js = (JSMethod) shadowOf(webView(page)).getJavascriptInterface("spsdk");
        js.wv_data(new org.json.JSONObject().put("type", 6).put("methodName", "onLogin")
                .put("username", account.getString("username")).put("password", account.getString("password")).toString());
        settle(game);
        step("bridge: getUserName=" + bridge.getUserName(null) + " getGameID=" + bridge.getGameID(null)
                + " getToken=" + bridge.getToken(null));
        bridge.setGameData("{\"dataType\":\"2\",\"serviceId\":\"s2\",\"serverName\":\"二区\",\"roleName\":\"侠客\",\"roleId\":\"r2\"}");
        settle(game);
        // Reads _server from MasterAPI's game params to show what the bridge's setGameData
        // changed.
        step("bridge: setGameData -> the SDK now reports server " + MasterAPI.getInstance().getGameParams().get_server());
        bridge.pay("{\"price\":\"12\",\"productName\":\"月卡\",\"productId\":\"card\",\"extrainfo\":\"h5-order\"}");
        settle(game);
        payPage = shadowOf(game).getNextStartedActivity();
        step("bridge pay page: " + payPage.getStringExtra("url"));

        step("tap logout");
        game.logout.performClick();
        settle(game);
        step("tap pay after logout");
        game.pay.performClick();
        settle(game);
        // With no login the pay attempt's result is read from the latest toast rather than from a
        // started page.
        step("toast: " + ShadowToast.getTextOfLatestToast());

        step("tap exit");
        game.exit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // sp_dialog_confirm is MainDialog's confirm button id, clicked here to accept the exit.
        dialog.findViewById(XResourceUtil.getId(game, "sp_dialog_confirm")).performClick();
        settle(game);
        // Stopped only after the last settle, so no request is still running against it.
        SdkServerStub.stop();
    }

    /**
     * Grants the permissions in the shadow application, then feeds a result to the activity, which
     * forwards it unchanged to MainController.
     */
    private void answerPermissions() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        game.onRequestPermissionsResult(107, new String[]{Manifest.permission.READ_PHONE_STATE}, granted);
        step("permissions granted");
    }

    /** starts the next SDK web page that the game opened */
    public static SPWebviewActivity openPage(Activity game) {
        // Discards started intents for other activities until the first SPWebviewActivity one.
        Intent intent = shadowOf(game).getNextStartedActivity();
        while (!SPWebviewActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(game).getNextStartedActivity();
        }
        step("web page opened: " + intent.getStringExtra("url"));
        // Building and setting up the page runs WebViewActivity.onCreate with this intent, which
        // loads or posts its url.
        return Robolectric.buildActivity(SPWebviewActivity.class, intent).setup().get();
    }

    public static WebView webView(Activity page) {
        return page.findViewById(XResourceUtil.getId(page, "sp_webview"));
    }

    /** waits for the server's answers and runs what they posted to the UI thread */
    public static void settle(Activity game) throws InterruptedException {
        // a reply is posted to the UI thread before OkHttp counts its call finished
        while (OkHttp.getInstance(game).getClient().dispatcher().runningCallsCount() > 0
                || !shadowOf(Looper.getMainLooper()).isIdle()) {
            // Runs every task posted to the main looper so far; the loop ends only when no OkHttp
            // call is running and the looper is idle at the same time.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives OkHttp's worker threads time to deliver before checking again.
            Thread.sleep(20);
        }
    }

    static void step(String line) {
        // The [runner] prefix keeps these lines apart from GameActivity's [game] lines in the
        // output.
        System.out.println("[runner] " + line);
    }
}
