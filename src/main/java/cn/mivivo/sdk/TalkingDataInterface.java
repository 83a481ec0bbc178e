/*
 * Forwards statistics calls to TalkingData game analytics. Every call is ignored until init has
 * run, and init takes effect only once. set_account_id stores the account that the type, name and
 * level setters then update.
 */
package cn.mivivo.sdk;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TalkingDataInterface extends StatInterface {
    private TDGAAccount mTdgaAccount;
    /**
     * Set by the first init and never cleared.
     */
    private boolean mInitialized;

    public TalkingDataInterface(Cocos2dxActivity act) {
        super(act);
        this.mInitialized = false;
    }

    @Override
    public void init(String sdk_appid, String game_channel) {
        // A second init is ignored, even with different ids.
        if (!this.mInitialized) {
            this.mInitialized = true;
            TalkingDataGA.init(this.mActivity, sdk_appid, game_channel);
        }
    }

    @Override
    public void set_account_id(String account_id) {
        if (this.mInitialized) {
            // Must run before set_account_type, set_user_name and set_user_level, which use the
            // stored account without a null check.
            this.mTdgaAccount = TDGAAccount.setAccount(account_id);
        }
    }

    @Override
    public void set_account_type(int account_type) {
        if (this.mInitialized) {
            // Codes 0 to 5 and 11 select a type; any other code, such as 7, falls back to
            // anonymous.
            TDGAAccount.AccountType type = TDGAAccount.AccountType.ANONYMOUS;
            if (account_type == 0) {
                type = TDGAAccount.AccountType.ANONYMOUS;
            } else if (account_type == 1) {
                type = TDGAAccount.AccountType.REGISTERED;
            } else if (account_type == 2) {
                type = TDGAAccount.AccountType.SINA_WEIBO;
            } else if (account_type == 3) {
                type = TDGAAccount.AccountType.QQ;
            } else if (account_type == 4) {
                type = TDGAAccount.AccountType.QQ_WEIBO;
            } else if (account_type == 5) {
                type = TDGAAccount.AccountType.ND91;
            } else if (account_type == 11) {
                type = TDGAAccount.AccountType.TYPE1;
            }
            this.mTdgaAccount.setAccountType(type);
        }
    }

    @Override
    public void set_user_name(String user_name) {
        if (this.mInitialized) {
            this.mTdgaAccount.setAccountName(user_name);
        }
    }

    @Override
    public void set_user_level(int user_level) {
        if (this.mInitialized) {
            this.mTdgaAccount.setLevel(user_level);
        }
    }

    @Override
    public void pay_statistics(String order_id, String product_name, int amount, String currency_name, int currency_amount, String decription) {
        if (this.mInitialized) {
            // Request and success are sent together, so each call records a completed charge.
            TDGAVirtualCurrency.onChargeRequest(order_id, product_name, amount, currency_name, currency_amount, decription);
            TDGAVirtualCurrency.onChargeSuccess(order_id);
        }
    }

    @Override
    public void onPause() {
        if (this.mInitialized) {
            // Lifecycle events are forwarded only after init.
            TalkingDataGA.onPause(this.mActivity);
        }
    }

    @Override
    public void onResume() {
        if (this.mInitialized) {
            TalkingDataGA.onResume(this.mActivity);
        }
    }
}
