/*
 * Covers the channel flow from AppActivity through SdkInterface into the stubbed MiYuGame:
 * sign-in, role reports, level-ups, recharge and the back-key exit. MiYuGame records its last
 * report and payment so tests can inspect them. Element 12 of a report carries its kind: 2 for
 * role creation, 3 for entering the game, 4 for a level-up and 5 for exit. Exiting ends the
 * process, which expectExit catches with a security manager.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.mivivo.sdk.SdkInterface;
import cn.mivivo.sdk.SdkInterfaceImpl;

import com.app.yjy.game.MiYuGame;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        // Keeps the controller so that tests can drive pause and resume.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        idle();
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String signIn(String uid) {
        // The 1 marks the result as a success. sdk_init and then sdk_enterGame sign in, and the
        // method returns the last call made to Lua.
        MiYuGame.setAccount(uid, 1);
        SdkInterface.sdk_init();
        SdkInterface.sdk_enterGame();
        idle();
        return Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1);
    }

    /** Runs the action and expects it to end the process, which the security manager stops. */
    private static void expectExit(Runnable action) {
        // checkPermission is overridden to allow everything, so only System.exit is blocked and
        // turned into a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            fail("the process was not ended");
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally, so a failure here can't block later tests from running.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void startSetsUpSdkAndForwardsLifecycleToLua() {
        assertEquals("cn.mivivo.cos.miyu", SdkInterface.get_package_name());
        assertEquals(1, SdkInterface.get_version_code());
        SdkInterface.sdk_init();
        // Pause and resume reach Lua only after sdk_init, and they arrive in that order.
        controller.pause().resume();
        idle();
        assertEquals("[platform_sdk_handleActivityEvent(pause), platform_sdk_handleActivityEvent(resume)]",
                Cocos2dxLuaJavaBridge.calls.toString());
    }

    @Test
    public void signInPassesUidAndSessionToLuaOnlyForResultOne() {
        String call = signIn("42");
        // The call sends the uid twice, then a 36-character UUID and a number, separated by ^.
        assertTrue(call, call.matches("platform_sdk_enterGameSuccessCallback\\(42\\^42\\^[0-9a-f-]{36}\\^\\d+\\)"));

        Cocos2dxLuaJavaBridge.calls.clear();
        // A result of 0 means the sign-in failed, so Lua is not called.
        MiYuGame.setAccount("43", 0);
        SdkInterface.sdk_enterGame();
        idle();
        assertEquals("[]", Cocos2dxLuaJavaBridge.calls.toString());
    }

    @Test
    public void roleReportsCarryTheRoleData() {
        signIn("42");
        // Starting from level 0 means the later set to 1 is not reported as a level-up.
        SdkInterface.set_role_level(0);
        SdkInterface.set_server_id(3);
        SdkInterface.set_zone_name("S3");
        SdkInterface.set_role_id("1001");
        SdkInterface.set_role_name("Hero");
        SdkInterface.set_role_vip(2);
        SdkInterface.set_role_reg_time(1700000000);
        SdkInterface.set_role_level(1);

        SdkInterface.sdk_notifyRoleCreated();
        // Element 14 is 0 until the game is entered. After that it holds the positive enter time.
        assertEquals(Arrays.<Object>asList("42", "3", "S3", "1001", "Hero", "1", "", "次元前线", "", "2", "", "", 2,
                1700000000, 0L), MiYuGame.getLastReport());

        SdkInterface.sdk_sendEnterGameStatics();
        assertEquals(3, MiYuGame.getLastReport().get(12));
        long enterTime = (Long) MiYuGame.getLastReport().get(14);
        assertTrue(enterTime > 0);

        SdkInterface.set_role_level(5);
        // The report shows the new level as the string "5" at index 5.
        assertEquals(4, MiYuGame.getLastReport().get(12));
        assertEquals("5", MiYuGame.getLastReport().get(5));

        SdkInterface.sdk_exitGame();
        assertEquals(5, MiYuGame.getLastReport().get(12));
        // The exit report still carries the role data that was set earlier.
        assertEquals(Arrays.asList("42", "3", "S3", "1001", "Hero", "5"), MiYuGame.getLastReport().subList(0, 6));
    }

    @Test
    public void levelUpIsReportedOnlyWhenAKnownLevelRises() {
        SdkInterface.set_role_level(0);
        SdkInterface.sdk_exitGame();
        // Level 0 counts as unknown, so the step to 7 isn't a level-up. Neither are 6 after 7 or a
        // repeated 6.
        SdkInterface.set_role_level(7);
        SdkInterface.set_role_level(6);
        SdkInterface.set_role_level(6);
        assertEquals(5, MiYuGame.getLastReport().get(12));
        assertEquals(6, SdkInterface.get_role_level());
        SdkInterface.set_role_level(8);
        // Only a rise from a known level, here 6 to 8, sends report 4.
        assertEquals(4, MiYuGame.getLastReport().get(12));
    }

    @Test
    public void rechargePaysAmountProductAndExtrasAndToastsTheResult() {
        signIn("42");
        SdkInterface.set_server_id(3);
        SdkInterface.set_role_id("1001");
        SdkInterface.set_new_order_id("order-1");
        SdkInterface.set_recharge_type(0);
        SdkInterface.sdk_enterRechargeCenter(6);
        List<Object> pay = MiYuGame.getLastPay();
        // The amount of 6 reaches the pay call as 600 and as "6". The extras at index 14 join the
        // server id, role id and recharge type.
        assertEquals(Arrays.<Object>asList("42", "order-1", 600, "6"), pay.subList(0, 4));
        assertEquals("1200元宝", pay.get(5));
        assertEquals("3_1001_0", pay.get(14));
        // Payments fail by default, so a failure toast is shown.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        SdkInterface.set_recharge_type(1);
        MiYuGame.setPaymentsSucceed(true);
        try {
            SdkInterface.sdk_enterRechargeCenter(30);
        } finally {
            // Reset in finally so that later tests see failing payments again.
            MiYuGame.setPaymentsSucceed(false);
        }
        pay = MiYuGame.getLastPay();
        assertEquals(3000, pay.get(2));
        assertEquals("月度礼包30元", pay.get(5));
        assertEquals("3_1001_1", pay.get(14));
        // A successful payment's toast includes the order id.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("order-1"));
    }

    @Test
    public void backKeyAsksTheChannelThenExitsAfterReportingIt() {
        signIn("42");
        SdkInterface.set_role_level(0);
        SdkInterface.sdk_notifyRoleCreated();
        activity.onBackPressed();
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The back key only opens the channel's dialog, and the activity keeps running.
        assertFalse(activity.isFinishing());

        expectExit(new Runnable() {
            public void run() {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            }
        });
        assertTrue(activity.isFinishing());
        // The exit report 5 is sent before the process ends.
        assertEquals(5, MiYuGame.getLastReport().get(12));
    }

    @Test
    public void baseImplAsksWithItsOwnStringsAndCancelKeepsTheGame() {
        // The base impl builds its own confirm dialog. Its negative button dismisses it and the
        // game keeps running.
        new SdkInterfaceImpl(activity).onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定退出游戏吗？", shadowOf(dialog).getTitle().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resetGameCallsLua() {
        // Sends a ResetGame call straight to Lua, with no looper post before it.
        MiyuSdkInterfaceImpl.reset_game();
        assertEquals("[ResetGame()]", Cocos2dxLuaJavaBridge.calls.toString());
    }
}
