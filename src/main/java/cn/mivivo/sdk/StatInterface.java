/*
 * Statistics hooks that do nothing and keep the Cocos2dxActivity; TalkingDataInterface extends
 * this class to forward the calls.
 */
package cn.mivivo.sdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class StatInterface {
    /**
     * TalkingDataInterface passes this activity to its TalkingDataGA calls.
     */
    protected Cocos2dxActivity mActivity;

    public StatInterface(Cocos2dxActivity act) {
        this.mActivity = act;
    }

    public void init(String sdk_appid, String game_channel) {
    }

    public void set_account_id(String account_id) {
    }

    public void set_account_type(int account_type) {
    }

    public void set_user_name(String user_name) {
    }

    public void set_user_level(int user_level) {
    }

    public void pay_statistics(String order_id, String product_name, int amount, String currency_name, int currency_amount, String decription) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
