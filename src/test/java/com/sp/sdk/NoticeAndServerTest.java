/*
 * Checks the scrolling notice banner, the switches and URLs the SDK takes from SdkServerStub and
 * its config, and the success and failure answers of getH5dynamicUrl. The banner is taken to be
 * the newest view in the window manager. Main-looper time is advanced to get past its delay and to
 * the end of its run. Stub switches are read during startGame; loginSwift and buoy are restored in
 * finally because resetSdk does not reset them.
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.stub.SdkServerStub;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NoticeAndServerTest extends SdkTestBase {

    @Test
    public void scrollingNoticeShowsAfterItsDelayAndLinksWithTheSession() throws Exception {
        startGame();
        // The banner's link appends this session id.
        XPreferenceUtil.savePreference(game, "sessionId", "abc");
        // The banner must not appear after 2 seconds of looper time but must appear after 4.
        MasterAPI.getInstance().showScrollText(new Notice(3, "新服开启", "http://127.0.0.1/n?id=1", 1));
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        // Counting the views first lets the first idle prove that nothing was added yet.
        int before = windows.getViews().size();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(before, windows.getViews().size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        List<View> views = windows.getViews();
        View banner = views.get(views.size() - 1);
        assertEquals("新服开启", ((TextView) banner.findViewById(XResourceUtil.getId(game, "auto_scroll_text"))).getText().toString());
        View menu = banner.findViewById(XResourceUtil.getId(game, "goto_webview"));
        menu.performClick();
        // The session id is joined with & because the link already has a query.
        assertEquals("http://127.0.0.1/n?id=1&session_id=abc", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
        // five circles of scrolling, then the banner hides itself
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void switchesAndUrlsComeFromTheServerAndTheConfig() throws Exception {
        // Each switch is a server setting read at start-up, and the assertions below show that
        // each one arrives in MasterAPI.
        SdkServerStub.loginSwift = 1;
        SdkServerStub.buoy = 1;
        SdkServerStub.obtainedStatus = 1;
        SdkServerStub.nativeStatus = 1;
        try {
            startGame("SDK_CHANNEL", "1");
            MasterAPI api = MasterAPI.getInstance();
            assertEquals(1, api.loginSys);
            assertEquals(1, api.buoy);
            assertEquals(1, api.getObtainedStatus());
            assertEquals(1, api.getNativeStatus());
            // the channel is switched off, so login is the SDK's own: its native dialog
            game.login.performClick();
            assertTrue(api.getLoginDialog().isShowing());
        } finally {
            SdkServerStub.loginSwift = 0;
            SdkServerStub.buoy = 0;
        }
        // The other three URLs all begin with BASE_URL.
        assertEquals("http://127.0.0.1:18080/", Constant.BASE_URL);
        assertEquals("http://127.0.0.1:18080/login?sdk=3", Constant.LOGIN_H5);
        assertEquals("http://127.0.0.1:18080/user/center/index?sdk=3", Constant.USER_CENTER);
        assertEquals("http://127.0.0.1:18080/special/id_card/", Constant.ID_CARD_VERIFY);
    }

    @Test
    public void h5DynamicUrlAnswersTheBodyOr404() throws Exception {
        startGame();
        // A one-element array lets the anonymous callback store its answer where the test can read
        // it.
        final String[] answer = new String[1];
        SPCallback<String> callback = new SPCallback<String>() {
            public void onStartLogin(int code, String msg) {
            }

            public void onSuccess(int code, String body) {
                answer[0] = code + " " + body;
            }

            public void onFailure(int code) {
                answer[0] = "" + code;
            }
        };
        MasterAPI.getInstance().getH5dynamicUrl("http://127.0.0.1:18080/sdk/config", callback);
        settle();
        // A reachable URL answers 203 followed by the body; the message argument prints the actual
        // answer if the check fails.
        assertTrue(answer[0], answer[0].startsWith("203 {"));
        // Nothing is expected to listen on port 1, so the call reports failure code 404.
        MasterAPI.getInstance().getH5dynamicUrl("http://127.0.0.1:1/h5", callback);
        settle();
        assertEquals("404", answer[0]);
    }
}
