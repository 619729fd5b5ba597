/*
 * Checks that role data reports entering the server and sets the game params' server only for data
 * type 2. It also checks the exit flows: the built-in confirm dialog, which can be backed out of,
 * and channel exit, which is passed on.
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sp.example.GameActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class RoleDataAndExitTest extends SdkTestBase {

    @Test
    public void roleDataEntersTheServerOnlyForType2() throws Exception {
        startGame();
        login();
        String user = MasterAPI.getInstance().getUsername();
        game.roleData.performClick();
        settle();
        assertEquals("s1", MasterAPI.getInstance().getGameParams().get_server());
        boolean reported = false;
        // The success log line must mention both the user and server s1; any single matching line
        // is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Constant.TAG)) {
            reported |= item.msg.startsWith("进入游戏发送成功") && item.msg.contains(user) && item.msg.contains("s1");
        }
        assertTrue(reported);
        com.sp.sdk.entity.GameData levelUp = new com.sp.sdk.entity.GameData();
        levelUp.setServerid("s9");
        // Type 3 changes the stored game data to s9 but leaves the game params' server at s1.
        com.sp.sdk.core.MainController.getInstance().setGameData(levelUp, 3);
        assertEquals("s1", MasterAPI.getInstance().getGameParams().get_server());
        assertEquals("s9", MasterAPI.getInstance().getGameData().getServerid());
    }

    @Test
    public void builtInExitAsksFirst() throws Exception {
        startGame();
        game.exit.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("大侠,您累了么,是否要退出游戏休息一下?", ((TextView) button(dialog, "sp_dialog_tip")).getText().toString());
        // The cancel button is hidden, and sp_dialog_other is what backs out of exit.
        assertEquals(View.GONE, button(dialog, "sp_dialog_cancel").getVisibility());
        button(dialog, "sp_dialog_other").performClick();
        assertEquals("exit: 404 取消退出", shown("exit:"));
        game.exit.performClick();
        // Confirming reports 退出游戏, and then a second dialog opens whose confirm reports that the
        // game is exiting.
        button(ShadowDialog.getLatestDialog(), "sp_dialog_confirm").performClick();
        assertEquals("exit: 1 退出游戏", shown("exit:"));
        // MasterAPI's own exit dialog follows
        button(ShadowDialog.getLatestDialog(), "sp_dialog_confirm").performClick();
        assertEquals("exit: 1 游戏正在退出", shown("exit:"));
    }

    @Test
    public void channelExitIsHandedOnToTheChannel() throws Exception {
        startGame("SDK_CHANNEL", "1");
        GameActivity.shown.clear();
        game.exit.performClick();
        // Only the channel answers: shown holds exactly this one line.
        assertEquals(Arrays.asList("exit: 1 渠道退出"), GameActivity.shown);
    }

    /**
     * Finds a view in the dialog by its resource name.
     */
    private View button(Dialog dialog, String name) {
        return dialog.findViewById(XResourceUtil.getId(game, name));
    }
}
