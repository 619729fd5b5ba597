package com.sp.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.sp.example.ExampleRunner;
import com.sp.example.GameActivity;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.JSMethod;
import com.sp.sdk.view.FloatManager;
import com.sp.stub.SdkServerStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Starts the example game against the server stand-in; the SDK's singletons start afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameActivity game;

    @Before
    public void resetSdk() throws Exception {
        GameActivity.shown.clear();
        renew(MasterAPI.getInstance());
        renew(MainController.getInstance());
        Field floatManager = FloatManager.class.getDeclaredField("sInstance");
        floatManager.setAccessible(true);
        floatManager.set(null, null);
        MasterAPI.payStatus = 0;
        SdkServerStub.obtainedStatus = 0;
        SdkServerStub.nativeStatus = 0;
        SdkServerStub.thirdPay = false;
        SdkServerStub.start();
    }

    /** sets every instance field of a singleton back to what a new instance holds */
    private static void renew(Object singleton) throws Exception {
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field field : singleton.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(singleton, field.get(fresh));
            }
        }
    }

    /** starts the game with the given plugin_config overrides (key, value, ...) and grants the permissions */
    protected GameActivity startGame(String... config) throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        for (int i = 0; i < config.length; i += 2) {
            MainSDK.getAssetPropConfig().put(config[i], config[i + 1]);
        }
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(game.getApplication()).grantPermissions(permissions);
        game.onRequestPermissionsResult(107, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        return game;
    }

    /** taps login and plays the login page: a quick register, then a login with that account */
    protected SPWebviewActivity login() throws Exception {
        game.login.performClick();
        SPWebviewActivity page = openPage();
        pageCalls(page, new JSONObject().put("type", 10).put("methodName", "onRegister"));
        JSONObject account = pageResult(page);
        pageCalls(page, new JSONObject().put("type", 6).put("methodName", "onLogin")
                .put("username", account.getString("username")).put("password", account.getString("password")));
        return page;
    }

    /** the last thing the game was told that starts with prefix, or null */
    protected static String shown(String prefix) {
        String found = null;
        for (String line : GameActivity.shown) {
            if (line.startsWith(prefix)) {
                found = line;
            }
        }
        return found;
    }

    protected void settle() throws InterruptedException {
        ExampleRunner.settle(game);
    }

    protected SPWebviewActivity openPage() {
        return ExampleRunner.openPage(game);
    }

    protected static WebView webView(SPWebviewActivity page) {
        return ExampleRunner.webView(page);
    }

    /** calls the page's wv_data as its script would, and waits for the answer */
    protected void pageCalls(SPWebviewActivity page, JSONObject data) throws Exception {
        ((JSMethod) shadowOf(webView(page)).getJavascriptInterface("spsdk")).wv_data(data.toString());
        settle();
    }

    /** the result that the page's callback last received */
    protected static JSONObject pageResult(SPWebviewActivity page) throws Exception {
        String call = shadowOf(webView(page)).getLastLoadedUrl();
        return new JSONObject(call.substring(call.indexOf("('") + 2, call.lastIndexOf("')")).replace("\\'", "'"));
    }
}
