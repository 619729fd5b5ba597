/*
 * Checks start-up. Granted permissions init the channel, load game id 1001 and start a portrait
 * splash that is finishing after five seconds of looper time. A refused phone permission is
 * reported to the game. Once that permission is granted, the SDK asks for storage with request
 * code 102, and refusing it brings a warning that auto-login will not work.
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.sp.example.GameActivity;
import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.core.MasterAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartupTest extends SdkTestBase {

    @Test
    public void grantedPermissionsInitTheChannelAndShowTheSplash() throws Exception {
        startGame();
        assertEquals("init: 1 渠道初始化成功: example", shown("init:"));
        assertEquals("1001", MasterAPI.getInstance().getGameParams().getGameId());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // The splash is built from the intent the game started, so it gets the same extras.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.get().getRequestedOrientation());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void refusedPermissionsReachTheGame() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The game asks for phone state first.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        game.onRequestPermissionsResult(107, new String[]{Manifest.permission.READ_PHONE_STATE}, denied);
        assertEquals("init: 404 无法初始化SDK,请在设置里启用读取手机权限", shown("init:"));
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game.onRequestPermissionsResult(107, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting phone state leads to a second request, code 102, for storage.
        assertEquals(102, shadowOf(game).getLastRequestedPermission().requestCode);
        game.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, denied);
        assertEquals("init: 404 无法自动登陆,若要自动登陆请在设置中开启读写权限", shown("init:"));
    }
}
