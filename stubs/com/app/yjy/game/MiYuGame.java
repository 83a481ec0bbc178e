// Stand-in for the channel's sign-in and billing SDK, which is not served and is not rebuilt.
// login signs in the one account it holds; pay answers unpaid unless a test's own call to
// setPaymentsSucceed(true) says otherwise; role reports are kept, the last one readable.
package com.app.yjy.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.miyu.game.lib.callback.MiYuGameCallback;
import com.miyu.game.lib.callback.MiYuGameExitCallback;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MiYuGame {
    private static String sUserId = "10001";
    private static int sLoginResult = 1;
    private static boolean sPaymentsSucceed = false;
    private static List<Object> sLastReport;
    private static List<Object> sLastPay;

    public static void setAccount(String userId, int loginResult) {
        sUserId = userId;
        sLoginResult = loginResult;
    }

    public static void setPaymentsSucceed(boolean succeed) {
        sPaymentsSucceed = succeed;
    }

    public static List<Object> getLastReport() { return sLastReport; }
    public static List<Object> getLastPay() { return sLastPay; }

    public static void login(Activity activity, MiYuGameCallback callback) {
        try {
            JSONObject reply = new JSONObject();
            reply.put("result", sLoginResult);
            reply.put("userid", sUserId);
            reply.put("sessionid", UUID.randomUUID().toString());
            callback.onMiYuGameSucess(reply.toString());
        } catch (JSONException e) {
            callback.onMiYuGameFailure();
        }
    }

    public static void pay(Activity activity, String uid, String orderId, int amount, String count,
                           String subject, String productName, String currencyName, String vip, int level,
                           String guildName, String roleId, String roleName, String serverId, String serverName,
                           String extras, String extra2, String gameName, MiYuGameCallback callback) {
        sLastPay = Arrays.<Object>asList(uid, orderId, amount, count, subject, productName, currencyName, vip,
                level, guildName, roleId, roleName, serverId, serverName, extras, extra2, gameName);
        if (!sPaymentsSucceed) {
            callback.onMiYuGameFailure();
            return;
        }
        try {
            JSONObject reply = new JSONObject();
            reply.put("result", 1);
            reply.put("orderid", orderId);
            reply.put("amount", amount);
            callback.onMiYuGameSucess(reply.toString());
        } catch (JSONException e) {
            callback.onMiYuGameFailure();
        }
    }

    public static void createRole(Activity activity, String uid, String serverId, String serverName, String roleId,
                                  String roleName, String roleLevel, String extra1, String gameName, String extra2,
                                  String vip, String extra3, String extra4, int reportType, int regTime, long changeTime) {
        report(uid, serverId, serverName, roleId, roleName, roleLevel, extra1, gameName, extra2, vip, extra3, extra4,
                reportType, regTime, changeTime);
    }

    public static void enterGame(Activity activity, String uid, String serverId, String serverName, String roleId,
                                 String roleName, String roleLevel, String extra1, String gameName, String extra2,
                                 String vip, String extra3, String extra4, int reportType, int regTime, long changeTime) {
        report(uid, serverId, serverName, roleId, roleName, roleLevel, extra1, gameName, extra2, vip, extra3, extra4,
                reportType, regTime, changeTime);
    }

    public static void levelChange(Activity activity, String uid, String serverId, String serverName, String roleId,
                                   String roleName, String roleLevel, String extra1, String gameName, String extra2,
                                   String vip, String extra3, String extra4, int reportType, int regTime, long changeTime) {
        report(uid, serverId, serverName, roleId, roleName, roleLevel, extra1, gameName, extra2, vip, extra3, extra4,
                reportType, regTime, changeTime);
    }

    public static void exitGame(Activity activity, String uid, String serverId, String serverName, String roleId,
                                String roleName, String roleLevel, String extra1, String gameName, String extra2,
                                String vip, String extra3, String extra4, int reportType, int regTime, long changeTime) {
        report(uid, serverId, serverName, roleId, roleName, roleLevel, extra1, gameName, extra2, vip, extra3, extra4,
                reportType, regTime, changeTime);
    }

    public static void exitGame(Activity activity, final MiYuGameExitCallback callback) {
        new AlertDialog.Builder(activity).setTitle("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.exitGame();
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    private static void report(Object... fields) {
        sLastReport = Arrays.asList(fields);
    }
}
