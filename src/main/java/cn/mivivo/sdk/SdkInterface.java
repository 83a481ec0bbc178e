/*
 * Bridges a Cocos2d-x Lua game to Android services through one static facade: Lua calls the public
 * static methods, most of which forward to the SdkInterfaceImpl given to init, and results return
 * to Lua through Cocos2dxLuaJavaBridge on the GL thread. init must run first, because every other
 * method reads the activity, impl, statistics object and handler it stores. It also tracks the
 * current role and zone for the impl to read, records and plays voice clips, shows an in-app
 * WebView, and reports crashes. At startup it can check, download and unpack an obb expansion
 * file. That runs as a chain: a UI-thread check, a download task, then a worker-thread unzip. Each
 * step reports back as messages to MsgHandler, which drives the progress view and the next step.
 */
package cn.mivivo.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Holds only static state, so there is one shared instance of everything per process, and the
 * fields below keep their values across activity recreation until init overwrites them.
 */
public class SdkInterface {

    /**
     * Returned unchanged by get_interface_version, so the Lua side can check which bridge version
     * it is talking to.
     */
    public static final String VERSION = "1";

    /**
     * The message what codes MsgHandler handles. For progress messages arg1 is the current value
     * and arg2 the total: bytes for downloads, zip entries for unzipping.
     */
    public static final int MSG_TYPE_DOWNLOAD_PROGRESS = 1;
    public static final int MSG_TYPE_DOWNLOAD_ERROR = 2;
    public static final int MSG_TYPE_UNZIP_PROGRESS = 3;
    public static final int MSG_TYPE_UNZIP_ERROR = 4;
    public static final int MSG_TYPE_CHANGE_BG = 5;

    /**
     * Values of the handleUrlLinkParam argument of open_web_view; only the "current" value
     * installs a WebViewClient, and any other number leaves link handling to the WebView default.
     */
    private static final int FLAG_OPEN_URL_IN_NEW_BROWER = 1;
    private static final int FLAG_OPEN_URL_IN_CURRENT_BROWER = 2;

    /**
     * Background images are looked up as drawables download_bg_1 up to download_bg_3, and
     * mDownloadBgIndex wraps within 1..3.
     */
    private static final int MAX_DOWNLOAD_BG_INDEX = 3;

    /**
     * Set by init and read by nearly every method; calling anything before init fails on this null
     * reference.
     */
    protected static Cocos2dxActivity mActivity;

    private static String TAG = "cos_sdk";
    /**
     * Receives every sdk_* call and the lifecycle events; this class adds no logic around most of
     * those calls.
     */
    private static SdkInterfaceImpl    mImpl;
    private static Cocos2dxGLSurfaceView    mGlSurfaceView;
    private static StatInterface       mStatIf;
    /**
     * Created inside init with the no-argument Handler constructor, so its messages are handled on
     * the thread that called init, which must have a Looper.
     */
    private static MsgHandler          mMsgHandler;
    /**
     * Non-null only while the obb progress view is attached; the background-rotation thread keeps
     * running as long as this stays set.
     */
    private static View                mDownloadView;
    /**
     * The one download task allowed at a time; startDownloadTask joins the old one before starting
     * a new one.
     */
    private static DownloadTask        mDownloadTask;
    /**
     * The activity's content FrameLayout, looked up again each time a WebView or progress view is
     * added, and used to remove it later.
     */
    private static FrameLayout         mRootView;
    /**
     * Non-null only while a web view is shown; onBackPressed uses this to decide whether back goes
     * to the page or to the impl.
     */
    private static WebView             m_webView;

    /**
     * Role and zone values set from Lua and read back through the getters; they start as 0 or
     * empty strings until the game sets them.
     */
    private static int mServerId = 0;
    private static int mZoneId = 0;
    private static String mZoneName = "0";
    private static String mRoleId = "0";
    private static String mRoleName = "";
    private static int mRoleLevel = 0;
    private static int mRoleVip = 0;
    private static int mRoleCareer = 0;
    private static int mRoleGender = 0;
    private static String mRolePower = "0";
    private static String mGuildId = "0";
    private static int    mGuildPos = 0;
    private static String mFriendList = "";
    private static int    mRoleBalance = 0;
    private static String mRoleGuildName = "";
    private static int    mRoleRegTime = 0;
    private static int    mRechargeType = 0;
    /**
     * Starts as a random UUID from init and can be replaced from Lua with set_new_order_id.
     */
    private static String mOrderId = "";

    /**
     * Maximum recording length in milliseconds, so the default stops recording after 10 seconds;
     * set_max_record_duration takes seconds and converts.
     */
    private static int mMaxRecordDuration = 10000;
    /**
     * MediaRecorder format and encoder constants, applied each time a recording starts, so a
     * change takes effect on the next start_record_audio.
     */
    private static int mRecordOutputFormat = MediaRecorder.OutputFormat.AMR_NB;
    private static int mAudioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
    private static MediaRecorder mRecorder;
    private static MediaPlayer mPlayer;
    private static AudioManager mAudioManager;

    /**
     * Stays false until Lua calls sdk_init. It gates the pause and resume events sent to Lua, so
     * none are sent before the script side has started the SDK.
     */
    private static boolean mSdkInitCalled = false;
    /**
     * When false, JPush is never initialized or called, and the device-id and registration-id
     * getters return empty strings.
     */
    private static boolean mEnableJPush = true;
    /**
     * Index of the current download background, kept in 1..MAX_DOWNLOAD_BG_INDEX by both the swipe
     * handler and the timer message.
     */
    private static int mDownloadBgIndex = 1;

    /**
     * Stores the activity, GL view and impl for all later calls, and sets up the audio manager and
     * statistics object. JPush starts only when enabled. The message handler is created last, on
     * the calling thread.
     */
    public static void init(Cocos2dxActivity act, Cocos2dxGLSurfaceView glSurfaceView, SdkInterfaceImpl impl, boolean enableJPush) {
        mActivity = act;
        mGlSurfaceView = glSurfaceView;
        mImpl = impl;
        mOrderId = UUID.randomUUID().toString();
        mAudioManager = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
        mStatIf = new TalkingDataInterface(mActivity);
        mEnableJPush = enableJPush;
        if (mEnableJPush) {
        	JPushInterface.init(mActivity);
        }
        mMsgHandler = new MsgHandler();
    }

    /**
     * Same as the four-argument init with JPush enabled.
     */
    public static void init(Cocos2dxActivity act, Cocos2dxGLSurfaceView glSurfaceView, SdkInterfaceImpl impl) {
        init(act, glSurfaceView, impl, true);
    }

    /**
     * Forwards the pause to the impl, statistics and JPush in that order. Lua is told on the GL
     * thread, but only after sdk_init has been called.
     */
    public static void onPause() {
        mImpl.onPause();
        mStatIf.onPause();
        if (mEnableJPush) {
            JPushInterface.onPause(mActivity);
        }
        if (mSdkInitCalled) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
			        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platform_sdk_handleActivityEvent", "pause");
                }
            });
        }
    }

    /**
     * Mirror of onPause: forwards the resume and then tells Lua "resume" only once sdk_init has
     * run.
     */
    public static void onResume() {
        mImpl.onResume();
        mStatIf.onResume();
        if (mEnableJPush) {
            JPushInterface.onResume(mActivity);
        }
        if (mSdkInitCalled) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
			        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platform_sdk_handleActivityEvent", "resume");
                }
            });
        }
    }

    public static void onDestroy() {
        mImpl.onDestroy();
    }

    /**
     * While a web view is open, back only moves through its page history and never reaches the
     * impl. If the page has no history, the press does nothing; the view must be closed with
     * close_web_view.
     */
    public static void onBackPressed() {
        if (m_webView != null) {
            if (m_webView.canGoBack()) {
                m_webView.goBack();
            }
        }
        else {
            mImpl.onBackPressed();
        }
    }

    public static void onRestart() {
        mImpl.onRestart();
    }

    public static void onStop() {
        mImpl.onStop();
    }

    public static String get_interface_version() { return VERSION; }

    /**
     * The flag is set before forwarding, so lifecycle events start reaching Lua even if the impl's
     * sdk_init throws.
     */
    public static void sdk_init() {
        mSdkInitCalled = true;
        mImpl.sdk_init();
    }

    public static void sdk_showWelcome() {
        mImpl.sdk_showWelcome();
    }

    public static void sdk_sendEnterGameStatics() {
        mImpl.sdk_sendEnterGameStatics();
    }

    public static void sdk_enterGame() {
        mImpl.sdk_enterGame();
    }

    public static void sdk_exitGame() {
        mImpl.sdk_exitGame();
    }

    public static void sdk_enterRechargeCenter() {
        mImpl.sdk_enterRechargeCenter();
    }

    public static void sdk_enterRechargeCenter(int rsp_key) {
        mImpl.sdk_enterRechargeCenter(rsp_key);
    }

    public static void sdk_enterRechargeCenter(float rmb) {
        mImpl.sdk_enterRechargeCenter(rmb);
    }

    public static void sdk_vivo_enterRechargeCenter(String order, String rsp_key, String rmb) {
        mImpl.sdk_vivo_enterRechargeCenter(order, rsp_key, rmb);
    }

    public static void sdk_enterUserCenter() {
        mImpl.sdk_enterUserCenter();
    }

    public static void sdk_enterRegister() {
        mImpl.sdk_enterRegister();
    }

    public static void sdk_notifyRoleCreated() {
        mImpl.sdk_notifyRoleCreated();
    }

    public static void query_anti_addiction_state(String uid) {
        mImpl.query_anti_addiction_state(uid);
    }

    public static void register_real_name() {
        mImpl.register_real_name();
    }

    /**
     * The sdk_tdg_* methods pass their arguments to the statistics object on the UI thread, so Lua
     * can call them from the GL thread. The values are captured as final for the posted Runnable.
     */
    public static void sdk_tdg_init(final String appId, final String channelId) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mStatIf.init(appId, channelId);
            }
        });
    }

    public static void sdk_tdg_setAccount(final String accountId, final String userName) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mStatIf.set_account_id(accountId);
                mStatIf.set_user_name(userName);
            }
        });
    }

    public static void sdk_tdg_setAccountType(final int type) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mStatIf.set_account_type(type);
            }
        });
    }

    public static void sdk_tdg_setLevel(final int level) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mStatIf.set_user_level(level);
            }
        });
    }

    public static void sdk_tdg_pay_statistics(final String orderId,
                                              final String iapId, final int amount, final String currencyType,
                                              final int virtualCurrencyAmount, final String paymentType) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mStatIf.pay_statistics(orderId, iapId, amount, currencyType, virtualCurrencyAmount, paymentType);
            }
        });
    }

    /**
     * Sets up crash reporting with the application context rather than the activity, tagging
     * reports with channel and app version. Reports are held back for 5000 ms after start.
     */
    public static void init_crash_report(final String appId, final boolean isDebug,
                                          final String channel, final String appVersion) {
        Context appContext = mActivity.getApplicationContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        strategy.setAppChannel(channel);
        strategy.setAppVersion(appVersion);
        strategy.setAppReportDelay(5000L);
        CrashReport.initCrashReport(appContext, appId, isDebug, strategy);
    }

    public static void set_crash_report_userid(final String uid) {
        CrashReport.setUserId(uid);
    }

    public static void testJavaCrash()
    {
        CrashReport.testJavaCrash();
    }

    public static void testNativeCrash()
    {
        CrashReport.testNativeCrash();
    }

    public static String get_package_name() {
        return mActivity.getPackageName();
    }

    public static int get_version_code() {
        return getVersionCode(mActivity);
    }

    public static void call_custom_function(String param) {
        mImpl.call_custom_function(param);
    }

    public static void sdk_clickMe() {
        mImpl.sdk_clickMe();
    }

    public static void set_server_id(int serverId) {
        mServerId = serverId;
    }

    public static void set_zone_id(int zoneId) {
        mZoneId = zoneId;
    }

    public static void set_zone_name(String zoneName) {
        mZoneName = zoneName;
    }

    public static void set_role_id(String id) {
        mRoleId = id;
    }

    public static void set_role_name(String name) {
        mRoleName = name;
    }

    /**
     * Stores the new level and asks the impl to announce a level-up only for a real increase from
     * a known level. For example, 0 to 5 (first set) is silent, 5 to 6 notifies, and 6 to 6 or 6
     * to 4 is silent.
     */
    public static void set_role_level(int lv) {
        int oldLv = mRoleLevel;
        mRoleLevel = lv;
        if (lv > oldLv && oldLv > 0) {
            mImpl.sdk_notifyRoleLevelUp();
        }
    }

    public static void set_role_vip(int vip) {
        mRoleVip = vip;
    }

    public static void set_role_career(int career) {
        mRoleCareer = career;
    }

    public static void set_role_gender(int gender) {
        mRoleGender = gender;
    }

    public static void set_role_power(String power) {
        mRolePower = power;
    }

    public static void set_role_friend_list(String friendList) {
        mFriendList = friendList;
    }

    public static void set_role_guild_id(String guildId) {
        mGuildId = guildId;
    }

    public static void set_role_guild_pos(int guildPos) {
        mGuildPos = guildPos;
    }

    public static void set_role_balance(int balance) {
        mRoleBalance = balance;
    }

    public static void set_role_guild_name(String guildName) {
        mRoleGuildName = guildName;
    }

    public static void set_role_reg_time(int RegTime) {
        mRoleRegTime = RegTime;
    }

    public static int get_server_id() {
        return mServerId;
    }

    public static int get_zone_id() {
        return mZoneId;
    }

    public static String get_zone_name() {
        return mZoneName;
    }

    public static String get_role_id() {
        return mRoleId;
    }

    public static String get_role_name() {
        return mRoleName;
    }

    public static int get_role_level() {
        return mRoleLevel;
    }

    public static int get_role_vip() {
        return mRoleVip;
    }

    public static int get_role_career() {
        return mRoleCareer;
    }

    public static int get_role_gender() {
        return mRoleGender;
    }

    public static String get_role_power() {
        return mRolePower;
    }

    public static String get_role_friend_list() {
        return mFriendList;
    }

    public static int get_role_balance() {
        return mRoleBalance;
    }

    public static String get_role_guild_id() {
        return mGuildId;
    }

    public static int get_role_guild_pos() {
        return mGuildPos;
    }

    public static String get_role_guild_name() {
        return mRoleGuildName;
    }

    public static int get_role_reg_time() {
        return mRoleRegTime;
    }

    public static void set_recharge_type(int type) {
        mRechargeType = type;
    }

    public static int get_recharge_type() {
        return mRechargeType;
    }

    public static void set_new_order_id(String newOrderId) {
        mOrderId = newOrderId;
    }

    public static String get_new_order_id() {
        return mOrderId;
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit in the application flags, so the result follows the built
     * package's debuggable setting.
     */
    public static boolean is_debuggable() {
        return (0 != (mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * True only when there is an active network and its type is Wi-Fi. No connectivity service or
     * no active network gives false.
     */
    public static boolean is_wifi_connected() {
        ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW for it, started from the UI thread.
     */
    public static void open_url(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(it);
            }
        });
    }

    /**
     * Runs on the UI thread because views may only be created and attached there. x, y, width and
     * height are pixel margins and sizes inside the activity's content frame.
     */
    public static void open_web_view(final int x, final int y, final int width,
                                     final int height, final int handleUrlLinkParam, final String url) {

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                openWebViewImpl(x, y, width, height, handleUrlLinkParam, url);
            }
        });
    }

    public static void close_web_view() {

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                removeWebViewImpl();
            }
        });
    }

    /**
     * Sends an explicit broadcast to AppBroadcastReceiver with the reload action string. Only that
     * receiver class can get it, and it reacts to the action.
     */
    public static void reload_push_conf() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(mActivity, AppBroadcastReceiver.class);
                intent.setAction("cn.mivivo.sdk.action.RELOAD_LOCAL_PUSH_ACTION");
                mActivity.sendBroadcast(intent);
            }
        });
    }

    public static String get_device_id() {
        return mEnableJPush ? JPushInterface.getUdid(mActivity) : "";
    }

    public static String get_device_model() {
        return Build.MODEL;
    }

    public static String get_device_os() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String get_jpush_registration_id() {
        return mEnableJPush ? JPushInterface.getRegistrationID(mActivity) : "";
    }

    /**
     * Takes seconds and stores milliseconds, for example 15 becomes 15000. It applies to the next
     * recording.
     */
    public static void set_max_record_duration(int seconds) {
        mMaxRecordDuration = seconds * 1000;
    }

    public static void set_recorder_output_format(int format) {
        mRecordOutputFormat = format;
    }

    public static void set_audio_encoder(int format) {
        mAudioEncoder = format;
    }

    /**
     * Starts recording the microphone to filename with the current format, encoder and maximum
     * duration. Results reach Lua through platform_sdk_audio_callback as "record_error" or, from
     * stop_record_audio, "record_complete".
     */
    public static void start_record_audio(String filename) {
        // Stopping first releases any recorder still running. That also sends the earlier
        // recording's completion or error callback before this one starts.
        stop_record_audio();

        mRecorder =  new MediaRecorder();
        mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                mActivity.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platform_sdk_audio_callback", "record_error");
                    }
                });
            }
        });

        // Music volume is raised to its maximum while the recorder is set up and started, then set
        // back to the saved value on both the success and IOException paths.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        try {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);

            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(mRecordOutputFormat);
            mRecorder.setMaxDuration(mMaxRecordDuration);
            mRecorder.setOutputFile(filename);
            mRecorder.setAudioEncoder(mAudioEncoder);
            mRecorder.prepare();
            mRecorder.start();
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        } catch (IOException e) {
            Log.e("sgf", "start_record_audio failed");
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            mRecorder.release();
            mRecorder = null;
            mActivity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platform_sdk_audio_callback", "record_error");
                }
            });
        }
    }

    /**
     * Does nothing when no recording is active. Otherwise it always releases the recorder and
     * reports exactly one status to Lua.
     */
    public static void stop_record_audio() {
        if (mRecorder != null) {
            String result = "record_complete";
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // No audio was recorded yet, so the file holds none
                result = "record_error";
            }
            mRecorder.release();
            mRecorder = null;

            // Copied into a final local so the anonymous Runnable can read it after result has
            // been settled.
            final String status = result;
            mActivity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platform_sdk_audio_callback", status);
                }
            });
        }
    }

    /**
     * Plays filename from the start, replacing any clip still playing. Lua hears "play_complete"
     * when it ends and "play_error" on failure.
     */
    public static void start_play_audio(String filename) {
        stop_play_audio();

        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mActivity.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platform_sdk_audio_callback", "play_complete");
                    }
                });
            }
        });

        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mActivity.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platform_sdk_audio_callback", "play_error");
                    }
                });

                // Returning false lets MediaPlayer call the completion listener after an error, so
                // Lua can get "play_error" followed by "play_complete".
                return false;
            }
        });

        try {
            mPlayer.setDataSource(filename);
            mPlayer.prepare();
            mPlayer.start();

        } catch (IOException e) {
            Log.e("sgf", "start_play_audio failed");
            stop_play_audio();
            mActivity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platform_sdk_audio_callback", "play_error");
                }
            });
        }
    }

    /**
     * Releases without a separate stop and sends no callback, so Lua only hears about clips that
     * end or fail on their own.
     */
    public static void stop_play_audio() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Only logs, then always reports "success" to platform_sdk_weixin_share_callback on the GL
     * thread; nothing else happens in between.
     */
    public static void weixin_share() {
        Log.i(TAG, "weixin share");
        mActivity.runOnGLThread(new Runnable() {
            public void run() {
                Log.i(TAG, "weixin share callback");

                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platform_sdk_weixin_share_callback", "success");
            }
        });
    }

    /**
     * Replaces any existing web view with a new one with JavaScript enabled and a transparent
     * background, loading url. It is placed in the content frame at the given margins and size.
     */
    public static void openWebViewImpl(int x, int y, int width, int height, int handleUrlLinkParam, String url) {
        removeWebViewImpl();

        m_webView = new WebView(mActivity);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setBackgroundColor(Color.TRANSPARENT);
        m_webView.loadUrl(url);
        m_webView.requestFocus();

        // With the "current" flag, links load inside this same view. URLs containing "tel:" are
        // swallowed: true is returned without loading them, so they neither open here nor leave
        // the app.
        if(handleUrlLinkParam == FLAG_OPEN_URL_IN_CURRENT_BROWER) {
            m_webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.indexOf("tel:") < 0) {
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
        }

        mRootView = (FrameLayout) (mActivity.getWindow().getDecorView().findViewById(android.R.id.content));
        mRootView.addView(m_webView);
        // addView has already given the WebView default FrameLayout params, which is why the cast
        // works and why this must follow addView; before it the params would be null.
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) m_webView.getLayoutParams();
        linearParams.leftMargin = x;
        linearParams.topMargin = y;
        linearParams.width = width;
        linearParams.height = height;
        // TOP gravity makes the margins count from the frame's top-left, so x and y position the
        // view as given.
        linearParams.gravity = Gravity.TOP;
        m_webView.setLayoutParams(linearParams);
    }

    /**
     * Does nothing unless a web view is open. After removal, focus goes back to the frame's first
     * child and then the GL view, so key and back input reach the game again.
     */
    public static void removeWebViewImpl() {
        if(m_webView!=null && mRootView!=null) {
            mRootView.removeView(m_webView);
            View child = mRootView.getChildAt(0);
            if (child != null) {
                child.requestFocus();
            }
            mGlSurfaceView.requestFocus();

            // Destroyed only after it is detached, and the field is cleared, so a second close
            // call is a no-op.
            m_webView.destroy();
            m_webView = null;
        }
    }

    public static String get_gamepad_state() {
        return mImpl.get_gamepad_state();
    }

    public static boolean is_obb_supported() {
        return mImpl.is_obb_supported();
    }

    /**
     * Checks are skipped entirely when the impl reports no obb support. Otherwise the work moves
     * to the UI thread because it may add views and show dialogs.
     */
    public static void check_and_extrac_obb_files() {
        if (is_obb_supported()) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    real_check_and_extrac_obb_files();
                }
            });
        }
    }

    /**
     * Decides what the obb step must do. If the stored installed_obb_ver equals the current
     * versionCode, Lua is told extraction is done at once. Otherwise, with storage mounted, the
     * file is unzipped if present or downloaded if a CDN is set. Every other case ends in the
     * missing-obb dialog, which closes the app.
     */
    private static void real_check_and_extrac_obb_files() {
        SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
        int version = sp.getInt("installed_obb_ver", 0);
        if (version == getVersionCode(mActivity)) {
            mActivity.runOnGLThread(new Runnable() {
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platform_sdk_set_obb_extract_done", "");
                }
            });
        }
        else {
            String obbPath = getObbFilePath();
            File file = new File(obbPath);
            // Both the obb and its download temp file live on external storage, so nothing can
            // proceed unless it is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if(file.exists()){
                    showDownloadProgressView();

                    TextView ttfDesc = (TextView)(mDownloadView.findViewById(getIdByKey("ttfDesc")));
                    ttfDesc.setText(getStringByKey("obb_extra_content"));

                    doUnzipObb(file);
                }
                else if (!"".equals(mImpl.get_obb_download_cdn())) {
                    showDownloadProgressView();

                    File tmpFile = new File(getDownloadTmpFilePath());
                    // An existing .tmp file is a partial download. Its length becomes the resume
                    // offset, for example 3145728 bytes resumes at 3 MB, while no file starts at
                    // 0.
                    if (tmpFile.exists()) {
                        startDownloadTask((int)tmpFile.length());
                    }
                    else {
                        startDownloadTask(0);
                    }
                }
                else {
                    showObbMissDlg();
                }
            }
            else {
                showObbMissDlg();
            }
        }
    }

    /**
     * Creates the obb directory first, because the temp file is written beside the final obb path.
     * It then waits for any earlier task and starts a new one for CDN base plus obb file name,
     * resuming at curPosition and reporting to mMsgHandler.
     */
    private static void startDownloadTask(int curPosition) {
        File file = new File(getObbFilePath());
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        // join waits for the previous task thread to finish, so two tasks never write the same
        // temp file at once; an interrupt is only logged.
        if (mDownloadTask != null) {
            try {
                mDownloadTask.join();
            }
            catch (Exception e){
                Log.d(TAG, "Exception:" + e.getMessage());
            }
        }
        mDownloadTask = new DownloadTask(mImpl.get_obb_download_cdn() + getObbFileName(),
                curPosition, getDownloadTmpFilePath(), mMsgHandler);
        mDownloadTask.start();
    }

    /**
     * Builds the obb name from versionCode and package; versionCode 12 and package
     * com.example.game give "main.12.com.example.game.obb".
     */
    private static String getObbFileName() {
        int versionCode = getVersionCode(mActivity);
        String packageName = mActivity.getPackageName();
        return String.format("main.%d.%s.obb", versionCode, packageName);
    }

    /**
     * Full path: external storage root, then Android/obb/<package>/, then the name from
     * getObbFileName, so a new versionCode points at a new file.
     */
    private static String getObbFilePath() {
        String packageName = mActivity.getPackageName();
        return String.format("%s/Android/obb/%s/%s", Environment.getExternalStorageDirectory(), packageName, getObbFileName());
    }

    /**
     * The download goes to the obb path plus ".tmp" and is renamed only once the full size has
     * arrived, so a partial file is never taken for a finished obb.
     */
    private static String getDownloadTmpFilePath() {
        return getObbFilePath() + ".tmp";
    }

    /**
     * Reads versionCode from the package manager. It returns 0 when the package lookup fails, and
     * that 0 is then compared with the stored installed_obb_ver.
     */
    private static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;//返回版本号
    }

    /**
     * Counts entries by reading the whole zip once, directories included, to match how unzipFile
     * counts. Any read error is swallowed, and the count so far, often 0, is returned.
     */
    private static int getZipFilesEntryNum(String zipFile) {
        int num = 0;
        try {
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            while(zis.getNextEntry()!=null) {
                num = num + 1;
            }
            zis.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return num;
    }

    /**
     * Runs on a worker thread. It extracts every entry into the app's files/upd/ directory and
     * posts one progress message per entry, with arg1 as entries done and arg2 as the total. For
     * example, 3 of 12 entries shows 25%.
     */
    private static void unzipFile(String zipFile) {
        int totalEntryNum = getZipFilesEntryNum(zipFile);
        // Zero entries means the file is empty, unreadable or not a zip, so the error dialog is
        // shown and nothing is written.
        if (totalEntryNum == 0) {
            mMsgHandler.sendEmptyMessage(MSG_TYPE_UNZIP_ERROR);
            return;
        }

        int unzipCounter = 0;

        String targetDir = mActivity.getFilesDir() + "/upd/";

        int BUFFER = 4096;
        String strEntry; //保存每个zip的条目名称
        Log.d(TAG, "start unzip");
        try {
            BufferedOutputStream dest = null; //缓冲输出流
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    byte data[] = new byte[BUFFER];
                    strEntry = entry.getName();

                    // reject entries that would land outside the target directory
                    String targetRoot = new File(targetDir).getCanonicalPath() + File.separator;
                    // The trailing separator on targetRoot matters: without it a path such as
                    // files/upd2/x would pass a plain prefix test against files/upd. Entries like
                    // "../x" fail and go to the inner catch, which posts UNZIP_ERROR.
                    if (!new File(targetDir + strEntry).getCanonicalPath().startsWith(targetRoot)) {
                        throw new IOException("invalid zip entry: " + strEntry);
                    }

                    // Directory entries only create folders. They still count toward progress,
                    // which keeps the counter in step with getZipFilesEntryNum.
                    if (entry.isDirectory()) {
                        Log.d(TAG, "entry=" + entry + " is dir");
                        File entryDir = new File(targetDir + strEntry);
                        if (!entryDir.exists()) {
                            boolean ret = entryDir.mkdirs();
                            if (ret == false) {
                                Log.d(TAG, "create dir fail. " + entryDir);
                            }
                        }
                    } else {
                        Log.d(TAG, "entry=" + entry + " is file");
                        File entryFile = new File(targetDir + strEntry);
                        // Parent folders are created for file entries too, since a zip may list a
                        // file without a separate entry for its directory.
                        File entryDir = new File(entryFile.getParent());
                        if (!entryDir.exists()) {
                            entryDir.mkdirs();
                        }

                        FileOutputStream fos = new FileOutputStream(entryFile);
                        dest = new BufferedOutputStream(fos, BUFFER);
                        int count;
                        // zis.read returns -1 at the end of the current entry, not the whole
                        // archive, so this copies exactly one entry's bytes.
                        while ((count = zis.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, count);
                        }
                        dest.flush();
                        dest.close();
                    }

                    // The counter rises only after an entry is fully written, so the last progress
                    // message has arg1 equal to arg2, which MsgHandler treats as finished.
                    unzipCounter = unzipCounter + 1;
                    try {
                        Message msg = new Message();
                        msg.arg1 = unzipCounter;
                        msg.arg2 = totalEntryNum;
                        msg.what = MSG_TYPE_UNZIP_PROGRESS;
                        mMsgHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Log.d(TAG, "unzip exception 1=>" + e.toString());
                        e.printStackTrace();
                        mMsgHandler.sendEmptyMessage(MSG_TYPE_UNZIP_ERROR);
                    }
                }
                catch (Exception e) {
                    Log.d(TAG, "unzip exception 1=>" + e.toString());
                    e.printStackTrace();
                    mMsgHandler.sendEmptyMessage(MSG_TYPE_UNZIP_ERROR);
                }
            }
            zis.close();
        } catch (Exception e) {
            Log.d(TAG, "unzip exception 2=>" + e.toString());
            e.printStackTrace();
            mMsgHandler.sendEmptyMessage(MSG_TYPE_UNZIP_ERROR);
            return;
        }
    }

    /**
     * Unzips off the UI thread so the progress view keeps updating. A path that is not a regular
     * file goes straight to the missing-obb dialog.
     */
    private static void doUnzipObb(File file) {
        if (file.isFile()) {
            final String zipFilePath = file.getAbsolutePath();

            new Thread() {
                        @Override
                        public void run() {
                            unzipFile(zipFilePath);
                        }
            }.start();
        }
        else {
            showObbMissDlg();
        }
    }

    /**
     * The game cannot run without the obb, so pressing OK finishes the activity and ends the
     * process.
     */
    private static void showObbMissDlg() {
        new AlertDialog.Builder(mActivity).setTitle(getStringByKey("obb_miss"))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.finish();
                                System.exit(0);
                            }
                        }).show();
    }
    /**
     * Sets the progress view's image to the drawable download_bg_<mDownloadBgIndex>, for example
     * download_bg_2.
     */
    private static void refreshImageView(int bgIndex) {
        ImageView img = (ImageView)(mDownloadView.findViewById(getIdByKey("imageView")));
        img.setImageResource(getDrawableIdByKey("download_bg_" + mDownloadBgIndex));
    }

    /**
     * Inflates the "download" layout over the game's content frame. Swiping on its image changes
     * the background, and a timer thread does the same every 10 seconds while the view exists.
     */
    private static void showDownloadProgressView(){
        mDownloadView = LayoutInflater.from(mActivity).inflate(getLayoutIdByKey("download"), null);
        mRootView = (FrameLayout) (mActivity.getWindow().getDecorView().findViewById(android.R.id.content));
        mRootView.addView(mDownloadView);

        ImageView img = (ImageView)(mDownloadView.findViewById(getIdByKey("imageView")));
        img.setOnTouchListener(new View.OnTouchListener() {
            // Remembers where the touch started so ACTION_UP can tell the swipe direction.
            float startX = 0;
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float currentPos = event.getX();
                        // A move to the right steps the index forward, wrapping 3 to 1; any other
                        // release, including a tap with no movement, steps back, wrapping 1 to 3.
                        if ((currentPos - startX) > 0) {
                            mDownloadBgIndex = mDownloadBgIndex + 1;
                            if (mDownloadBgIndex > MAX_DOWNLOAD_BG_INDEX) {
                                mDownloadBgIndex = 1;
                            }
                        }
                        else {
                            mDownloadBgIndex = mDownloadBgIndex - 1;
                            if (mDownloadBgIndex <= 0) {
                                mDownloadBgIndex = MAX_DOWNLOAD_BG_INDEX;
                            }
                        }

                        refreshImageView(mDownloadBgIndex);
                        break;
                }
                return true;
            }
        });

        // Posts MSG_TYPE_CHANGE_BG every 10 seconds. The loop ends after
        // removeDownloadProgressView clears mDownloadView, but one message may still come after
        // the sleep, which the handler guards against.
        new Thread() {
            @Override
            public void run() {
                while (mDownloadView != null) {
                    try {
                        Thread.sleep(10000);
                        mMsgHandler.sendEmptyMessage(MSG_TYPE_CHANGE_BG);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Detaches the progress view, gives focus back to the game, and clears mDownloadView, which
     * also stops the background timer loop.
     */
    private static void removeDownloadProgressView(){
        if(mDownloadView !=null && mRootView!=null) {
            mRootView.removeView(mDownloadView);
            View child = mRootView.getChildAt(0);
            if (child != null) {
                child.requestFocus();
            }
            mGlSurfaceView.requestFocus();

            mDownloadView = null;
        }
    }

    /**
     * Runs every step of the obb flow on the init thread: it updates the progress view, moves from
     * download to unzip, records the installed version and tells Lua, and shows the retry or fatal
     * dialogs.
     */
    static class MsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TYPE_DOWNLOAD_PROGRESS) {
                int curValue = msg.arg1;
                int maxValue = msg.arg2;
                // Needs arg2 above zero. The long multiply avoids int overflow: with 30,000,000
                // bytes, 100 * 30,000,000 exceeds the int range. As an example, 512000 of 2048000
                // bytes gives 25 and the text "500KB/2000KB (25%)".
                int percent = (int)((100L * curValue)/maxValue);
                int curSizeKb = msg.arg1/1024;
                int totalSizeKb = msg.arg2/1024;

                TextView ttf = (TextView)(mDownloadView.findViewById(getIdByKey("ttfProgress")));
                ProgressBar pgBar = (ProgressBar) mDownloadView.findViewById(getIdByKey("progressBar"));
                ttf.setText(curSizeKb + "KB/" + totalSizeKb + "KB (" + percent + "%)");
                pgBar.setProgress(percent);

                // Finished only when the current size equals the total and is above zero, so an
                // empty 0-of-0 report never counts as done.
                if (curValue == maxValue && curValue > 0) {
                    File file = new File(getDownloadTmpFilePath());
                    // The temp file is renamed to the real obb name before unzipping, so a later
                    // launch finds a complete obb and skips the download.
                    file.renameTo(new File(getObbFilePath()));
                    File obbFile = new File(getObbFilePath());

                    ttf.setText(getStringByKey("obb_download_complete"));

                    TextView ttfDesc = (TextView)(mDownloadView.findViewById(getIdByKey("ttfDesc")));
                    ttfDesc.setText(getStringByKey("obb_extra_content"));
                    pgBar.setProgress(0);

                    doUnzipObb(obbFile);
                }
            }
            else if (msg.what == MSG_TYPE_DOWNLOAD_ERROR) {
                // arg1 is taken as the byte offset reached, and OK restarts the task from there.
                // The dialog cannot be cancelled, so the user must retry.
                final int curValue = msg.arg1;
                new AlertDialog.Builder(mActivity).setTitle(getStringByKey("obb_retry_download"))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startDownloadTask(curValue);
                                    }
                                }).show();
            }
            else if (msg.what == MSG_TYPE_UNZIP_PROGRESS) {
                int curValue = msg.arg1;
                int maxValue = msg.arg2;
                // Entry-based percentage, for example 9 of 12 entries gives 75. The progress bar
                // is the same one the download used.
                int percent = (int)((100L * curValue)/maxValue);

                TextView ttf = (TextView)(mDownloadView.findViewById(getIdByKey("ttfProgress")));
                ttf.setText(percent + "%");
                ProgressBar pgBar = (ProgressBar) mDownloadView.findViewById(getIdByKey("progressBar"));
                pgBar.setProgress(percent);

                // When the last entry is done, the view is removed, and the current versionCode is
                // stored as installed_obb_ver so later launches skip extraction. Lua is then told
                // extraction is finished.
                if (curValue == maxValue && curValue > 0) {
                    removeDownloadProgressView();
                    SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("installed_obb_ver", getVersionCode(mActivity));
                    editor.commit();

                    mActivity.runOnGLThread(new Runnable() {
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("platform_sdk_set_obb_extract_done", "");
                        }
                    });

                    // Only when a download CDN is configured is the obb file marked with
                    // deleteOnExit after extraction.
                    if (!"".equals(mImpl.get_obb_download_cdn())) {
                        File file = new File(getObbFilePath());
                        file.deleteOnExit();
                    }
                }
            }
            else if (msg.what == MSG_TYPE_UNZIP_ERROR) {
                // Any unzip failure shows a dialog whose OK ends the app. A failing entry does not
                // stop the loop, so more entries may still be tried.
                new AlertDialog.Builder(mActivity).setTitle(getStringByKey("obb_extra_error"))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.finish();
                                        System.exit(0);
                                    }
                                }).show();
            }
            else if (msg.what == MSG_TYPE_CHANGE_BG) {
                // A late timer message after the view is gone is ignored here, since
                // refreshImageView would dereference the removed view.
                if (mDownloadView != null) {
                    mDownloadBgIndex = mDownloadBgIndex + 1;
                    if (mDownloadBgIndex > MAX_DOWNLOAD_BG_INDEX) {
                        mDownloadBgIndex = 1;
                    }

                    refreshImageView(mDownloadBgIndex);
                }
            }
        }
    }

    /**
     * Looks up a string resource by name in the app package at runtime. getIdentifier gives 0 for
     * an unknown name, and getString then throws Resources.NotFoundException.
     */
    public static String getStringByKey(String key) {
        Resources res = mActivity.getResources();
        return res.getString(res.getIdentifier(key, "string", mActivity.getPackageName()));
    }

    /**
     * These helpers resolve layout, view id and drawable names the same way. They return 0 when
     * the name is missing, which surfaces later when the id is used.
     */
    public static int getLayoutIdByKey(String key) {
        Resources res = mActivity.getResources();
        return res.getIdentifier(key, "layout", mActivity.getPackageName());
    }

    public static int getIdByKey(String key) {
        Resources res = mActivity.getResources();
        return res.getIdentifier(key, "id", mActivity.getPackageName());
    }

    public static int getDrawableIdByKey(String key) {
        Resources res = mActivity.getResources();
        return res.getIdentifier(key, "drawable", mActivity.getPackageName());
    }
}
