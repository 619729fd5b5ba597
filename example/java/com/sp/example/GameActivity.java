/*
 * Plays the game side of the SDK. onCreate initialises the SDK with a channel, starts
 * MainController in portrait with an init callback, registers a logout listener, then builds five
 * buttons in a vertical layout, each calling one MainController operation. Every result the SDK
 * reports goes through show, which appends it to the shared shown list and prints it. Each
 * lifecycle and system callback calls super first and then forwards the same arguments to the
 * matching MainController method, so the SDK sees the activity's whole lifecycle.
 */
package com.sp.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.stub.ChannelStub;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: what a game supplies to the SDK (this activity, assets/plugin_config.properties and a channel).
 */
public class GameActivity extends Activity {
    /**
     * Public so a test can click them directly; they stay null until onCreate has built the
     * layout.
     */
    public Button login, pay, roleData, logout, exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainSDK.init with the channel runs before MainController.onCreate in this method.
        MainSDK.init(this, new ChannelStub());
        // Portrait is given as a Configuration constant, the same kind of value SplashActivity
        // compares its orientation extra against.
        MainController.getInstance().onCreate(this, savedInstanceState, Configuration.ORIENTATION_PORTRAIT,
                new InitCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        show("init: " + code + " " + msg);
                    }
                });
        MainController.getInstance().setLogoutListener(new LogoutCallback() {
            @Override
            public void onResult() {
                show("logout listener called");
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        login = button(layout, "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback prints status, message, user name and session id from the
                // LoginResult.
                MainController.getInstance().login(new LoginCallback() {
                    @Override
                    public void onResult(LoginResult result) {
                        show("login: " + result.getStatus() + " " + result.getMsg() + " user=" + result.getUsername()
                                + " session=" + result.getSession_id());
                    }
                });
            }
        });
        pay = button(layout, "支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order id is fixed, so every tap sends order-1 again.
                MainController.getInstance().pay("6", "order-1", "gem_60", "60钻石", new PayCallback() {
                    @Override
                    public void onResult(PayOrder order) {
                        show("pay: " + order.getStatus() + " " + order.getMsg() + " order=" + order.getOrderid());
                    }
                });
            }
        });
        roleData = button(layout, "角色数据", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dataType is left at its default 0; the type is passed separately as the second
                // argument of setGameData.
                GameData data = new GameData();
                data.setServerid("s1");
                data.setServerName("一区");
                data.setRoleId("r1");
                data.setRoleName("大侠");
                data.setLevel("10");
                MainController.getInstance().setGameData(data, 2);
                show("role data sent for server s1");
            }
        });
        logout = button(layout, "登出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is passed; the listener registered in onCreate is this class's only
                // hook for a logout.
                MainController.getInstance().logout();
            }
        });
        exit = button(layout, "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainController.getInstance().exit(new ExitListener() {
                    @Override
                    public void onExit(int code, String msg) {
                        show("exit: " + code + " " + msg);
                    }
                });
            }
        });
        setContentView(layout);
    }

    /**
     * Adds each button to the layout as it is made, so the screen shows them in creation order:
     * login, pay, role data, logout, exit.
     */
    private Button button(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    /** what the game was told, newest last */
    public static final List<String> shown = new ArrayList<String>();

    /**
     * shown is static, so it keeps lines from every GameActivity instance and is never cleared
     * here.
     */
    static void show(String line) {
        shown.add(line);
        System.out.println("[game] " + line);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each forwarder calls super first, then passes this activity and the same arguments to
        // MainController.
        MainController.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainController.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainController.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainController.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MainController.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MainController is told of destruction after the platform's own onDestroy.
        MainController.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MainController.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        MainController.getInstance().onBackPressed(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainController.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code, permissions and results arrive here unchanged from whoever called
        // this, including a test that calls it directly.
        MainController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
