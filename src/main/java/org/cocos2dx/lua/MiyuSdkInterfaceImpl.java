/*
 * Connects the game's platform SDK hooks to the MiYu SDK. Each override moves onto the UI thread,
 * reads the role and server data from SdkInterface's static getters, and passes it to a MiYuGame
 * call. A successful login through sdk_enterGame stores the user id in uid and then calls back
 * into Lua on the GL thread. The role, pay and exit calls all send uid, so until a login succeeds
 * they send null. roleChangeTime is shared state: the level-up and enter-game reports stamp it,
 * and later reports send whatever value it holds.
 */
package org.cocos2dx.lua;

import android.util.Log;

import cn.mivivo.sdk.SdkInterface;
import cn.mivivo.sdk.SdkInterfaceImpl;

import com.app.yjy.game.MiYuGame;
import com.miyu.game.lib.callback.MiYuGameCallback;
import com.miyu.game.lib.callback.MiYuGameExitCallback;
import com.miyu.game.lib.util.Util;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class MiyuSdkInterfaceImpl extends SdkInterfaceImpl {
	/**
	 * Set only when a login callback reports result 1; read by every later MiYuGame report and by
	 * pay.
	 */
	private String uid;
	private static String TAG = "cos";

	public MiyuSdkInterfaceImpl(AppActivity act) {
		super(act);
	}

	@Override
	public void sdk_init() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "sdk_init");
			}
		});

	}

	@Override
	public void sdk_enterGame() {

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "sdk_enterGame");
				MiYuGame.login(mActivity, new MiYuGameCallback() {
					@Override
					public void onMiYuGameSucess(String data) {
						// the payload carries the session id, so it is not logged
						Log.e(TAG, "onMiYuGameSucess");

						try {
							JSONObject jsonObject = new JSONObject(data);
							// optInt returns 0 when "result" is missing, so a payload without the
							// key counts as a failure and only reaches the log.
							int result = jsonObject.optInt("result");
							if (1 == result) {
								uid = jsonObject.optString("userid");
								String sessionId = jsonObject
										.optString("sessionid");
								Log.e(TAG, "login success " + uid);
								long tt = System.currentTimeMillis() / 1000;
								// Lua receives caret-separated fields with uid repeated twice. For
								// example, uid "42", session "abc" and tt 1000 give
								// "42^42^abc^1000".
								final String callbackStr = uid + "^" + uid + "^"
										+ sessionId + "^" + tt;
								// This callback runs on the thread the SDK uses for it, so the Lua
								// call is posted to the GL thread instead of being made here.
								mActivity.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										Cocos2dxLuaJavaBridge
												.callLuaGlobalFunctionWithString(
														"platform_sdk_enterGameSuccessCallback",
														callbackStr);
									}
								});
							} else {
								Log.e(TAG, "result = " + result);
							}
						} catch (JSONException e) {
							Log.e(TAG, "JSONException");
							e.printStackTrace();
						}
					}

					@Override
					public void onMiYuGameFailure() {
						Log.e(TAG, "onMiYuGameFailure");
					}

					@Override
					public void onMiYuGameCancel() {
						Log.e(TAG, "onMiYuGameCancel");
					}
				});
			}
		});
	}

	/**
	 * Seconds since the epoch. It stays 0 until a level-up or enter-game report sets it, so a
	 * role-created report before either of those sends 0.
	 */
	long roleChangeTime;

	@Override
	public void sdk_notifyRoleCreated() {
		Log.e(TAG, "sdk_notifyRoleCreated");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The int in this slot differs for each report: 2 here, 4 for level-up, 3 for
				// entering the game and 5 for exit.
				MiYuGame.createRole(mActivity, uid, SdkInterface.get_server_id()
						+ "", SdkInterface.get_zone_name(),
						SdkInterface.get_role_id(),
						SdkInterface.get_role_name(),
						SdkInterface.get_role_level() + "", "", "次元前线", "",
						SdkInterface.get_role_vip() + "", "", "", 2,
						SdkInterface.get_role_reg_time(), roleChangeTime);
			}
		});

	}

	@Override
	public void sdk_notifyRoleLevelUp() {
		Log.e(TAG, "sdk_notifyRoleLevelUp");

		// Stamped before posting, so the runnable reads the new value when it runs later on the UI
		// thread.
		roleChangeTime = System.currentTimeMillis() / 1000;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MiYuGame.levelChange(mActivity, uid,
						SdkInterface.get_server_id() + "",
						SdkInterface.get_zone_name(),
						SdkInterface.get_role_id(),
						SdkInterface.get_role_name(),
						SdkInterface.get_role_level() + "", "", "次元前线", "",
						SdkInterface.get_role_vip() + "", "", "", 4,
						SdkInterface.get_role_reg_time(), roleChangeTime);
			}
		});

	}

	@Override
	public void sdk_sendEnterGameStatics() {
		Log.e(TAG, "sdk_sendEnterGameStatics");

		roleChangeTime = System.currentTimeMillis() / 1000;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MiYuGame.enterGame(mActivity, uid, SdkInterface.get_server_id()
						+ "", SdkInterface.get_zone_name(), SdkInterface
						.get_role_id(), SdkInterface.get_role_name(),
						SdkInterface.get_role_level() + "", "", "次元前线", "",
						SdkInterface.get_role_vip() + "", "", "", 3,
						SdkInterface.get_role_reg_time(), roleChangeTime);
			}
		});

	}

	@Override
	public void sdk_enterRechargeCenter(final int num) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The amount passed to pay is num * 100. For num = 6 that is 600, with the name
				// "1200元宝", or "月度礼包6元" when the recharge type is 1.
				String productName = num * 200 + "元宝";
				if (SdkInterface.get_recharge_type() == 1) {
					productName = "月度礼包" + num + "元";
				}
				// Packs server id, role id and recharge type into one underscore-joined string so
				// they come back together with the payment.
				String extrasParams = String.format("%d_%s_%d",
						SdkInterface.get_server_id(),
						SdkInterface.get_role_id(),
						SdkInterface.get_recharge_type());
				Log.e(TAG, "MiYuGame.pay");
				MiYuGame.pay(mActivity, uid, SdkInterface.get_new_order_id(),
						num * 100, num + "", "购买钻石", productName, "钻石",
						SdkInterface.get_role_vip() + "",
						SdkInterface.get_role_level(),
						SdkInterface.get_role_guild_name(),
						SdkInterface.get_role_id() + "",
						SdkInterface.get_role_name(),
						SdkInterface.get_server_id() + "",
						SdkInterface.get_zone_name(), extrasParams, "", "次元前线",
						new MiYuGameCallback() {
							@Override
							public void onMiYuGameSucess(String data) {
								Util.toast(mActivity, data);
							}

							@Override
							public void onMiYuGameFailure() {
								Util.toast(mActivity, "支付失败");
							}

							@Override
							public void onMiYuGameCancel() {
								Util.toast(mActivity, "支付取消");
							}
						});
			}
		});
	}

	@Override
	public void sdk_exitGame() {
		Log.e(TAG, "sdk_exitGame");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				MiYuGame.exitGame(mActivity, uid,
						SdkInterface.get_server_id() + "",
						SdkInterface.get_zone_name(),
						SdkInterface.get_role_id(),
						SdkInterface.get_role_name(),
						SdkInterface.get_role_level() + "", "", "次元前线", "",
						SdkInterface.get_role_vip() + "", "", "", 5,
						SdkInterface.get_role_reg_time(), roleChangeTime);

			}
		});
	}

	/**
	 * Static, so it can be called without an instance; it asks Lua's global ResetGame with an
	 * empty argument.
	 */
	public static void reset_game() {
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("ResetGame", "");
	}

	@Override
	public void onBackPressed() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs only when the SDK confirms the exit. It finishes the activity and runs the
				// teardown hooks before System.exit ends the process, which must come last.
				MiYuGame.exitGame(mActivity, new MiYuGameExitCallback() {
					@Override
					public void exitGame() {
						mActivity.finish();
						SdkInterface.onDestroy();
						SdkInterface.sdk_exitGame();
						System.exit(0);
					}
				});
			}
		});
	}
}
