/*
 * Default SDK hooks bound to a Cocos2dxActivity; every hook except onBackPressed is empty or
 * returns an empty string or false. onBackPressed shows an exit confirmation whose texts come from
 * SdkInterface.getStringByKey. Confirming finishes the activity, runs SdkInterface's teardown and
 * exit calls, then ends the process.
 */
package cn.mivivo.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SdkInterfaceImpl {
    /**
     * The activity the exit dialog is built on and finished through.
     */
    protected Cocos2dxActivity mActivity;

    public SdkInterfaceImpl(Cocos2dxActivity act) {
        this.mActivity = act;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
        new AlertDialog.Builder(this.mActivity).setTitle(SdkInterface.getStringByKey("confirm_exit")).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(SdkInterface.getStringByKey("confirm_yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // System.exit(0) comes last because it ends the process, so the finish and the
                // SdkInterface teardown must already have been called.
                mActivity.finish();
                SdkInterface.onDestroy();
                SdkInterface.sdk_exitGame();
                System.exit(0);
            }
        }).setNegativeButton(SdkInterface.getStringByKey("confirm_cancel"), new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void sdk_init() {
    }

    public void sdk_showWelcome() {
    }

    public void sdk_sendEnterGameStatics() {
    }

    public void sdk_enterGame() {
    }

    public void sdk_exitGame() {
    }

    public void sdk_enterRechargeCenter() {
    }

    public void sdk_enterRechargeCenter(int num) {
    }

    public void sdk_enterRechargeCenter(float num) {
    }

    public void sdk_vivo_enterRechargeCenter(String vivoOrder, String vivoSignature, String amount) {
    }

    public void sdk_enterUserCenter() {
    }

    public void sdk_enterRegister() {
    }

    public void sdk_notifyRoleCreated() {
    }

    public void sdk_notifyRoleLevelUp() {
    }

    public void query_anti_addiction_state(String accountId) {
    }

    public void register_real_name() {
    }

    /**
     * The defaults report gamepad state as an empty string, OBB support as false and the OBB CDN
     * as an empty string.
     */
    public String get_gamepad_state() {
        return "";
    }

    public boolean is_obb_supported() {
        return false;
    }

    public String get_obb_download_cdn() {
        return "";
    }

    public void call_custom_function(String funName) {
    }

    public void sdk_clickMe() {
    }
}
