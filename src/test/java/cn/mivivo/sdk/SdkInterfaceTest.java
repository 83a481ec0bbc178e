/*
 * Checks the static SdkInterface bridge that Lua calls. It covers device facts, TalkingData
 * statistics, Bugly crash reports, URLs and an in-place WebView, audio recording and playback, and
 * WeChat share. Replies to Lua go through Cocos2dxLuaJavaBridge.calls, and many are posted to the
 * main looper, so tests idle before checking them. Every test starts from a freshly set up
 * AppActivity, which runs SdkInterface.init, with the list of calls emptied.
 */
package cn.mivivo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.lang.reflect.Field;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SdkInterfaceTest {
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // Cleared after idling, so only calls made by the test itself are counted.
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup content() {
        return (FrameLayout) activity.findViewById(android.R.id.content);
    }

    /**
     * Returns the first WebView among the content view's direct children, or null once it has been
     * closed.
     */
    private WebView webView() {
        ViewGroup root = content();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WebView) {
                return (WebView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void reportsAppAndDeviceFacts() {
        assertEquals("1", SdkInterface.get_interface_version());
        assertFalse(SdkInterface.is_debuggable());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result follows the active network's type: WIFI gives true and MOBILE gives false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(SdkInterface.is_wifi_connected());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(SdkInterface.is_wifi_connected());

        // The device id is read from Settings.Secure ANDROID_ID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", SdkInterface.get_device_id());
        assertEquals(android.os.Build.MODEL, SdkInterface.get_device_model());
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, SdkInterface.get_device_os());
        String registrationId = SdkInterface.get_jpush_registration_id();
        assertTrue(registrationId.length() > 0);
        // A second launch runs init again, but the registration id stays the same.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(registrationId, SdkInterface.get_jpush_registration_id());
    }

    @Test
    public void statisticsGoToTalkingDataOnlyAfterTheFirstInit() {
        // An account set before sdk_tdg_init is not recorded.
        SdkInterface.sdk_tdg_setAccount("early", "Early");
        assertTrue(TDGAAccount.getCurrent() == null || !"early".equals(TDGAAccount.getCurrent().getAccountId()));

        SdkInterface.sdk_tdg_init("app-1", "channel-1");
        // Only the first init counts, so the second app and channel ids are ignored.
        SdkInterface.sdk_tdg_init("app-2", "channel-2");
        assertEquals("app-1", TalkingDataGA.getAppId());
        assertEquals("channel-1", TalkingDataGA.getChannelId());

        SdkInterface.sdk_tdg_setAccount("acc-1", "Alice");
        SdkInterface.sdk_tdg_setLevel(12);
        TDGAAccount account = TDGAAccount.getCurrent();
        assertEquals("acc-1", account.getAccountId());
        assertEquals("Alice", account.getAccountName());
        assertEquals(12, account.getLevel());
        // Each code is paired with the account type at the same index. Code 11 gives TYPE1, and
        // both 7 and 0 give ANONYMOUS.
        int[] codes = {1, 2, 3, 4, 5, 11, 7, 0};
        TDGAAccount.AccountType[] types = {TDGAAccount.AccountType.REGISTERED, TDGAAccount.AccountType.SINA_WEIBO,
                TDGAAccount.AccountType.QQ, TDGAAccount.AccountType.QQ_WEIBO, TDGAAccount.AccountType.ND91,
                TDGAAccount.AccountType.TYPE1, TDGAAccount.AccountType.ANONYMOUS, TDGAAccount.AccountType.ANONYMOUS};
        for (int i = 0; i < codes.length; i++) {
            SdkInterface.sdk_tdg_setAccountType(codes[i]);
            assertEquals("code " + codes[i], types[i], account.getAccountType());
        }

        // The charge is stored under its order id, with 6 as the money amount, 60 as the virtual
        // currency and a success flag.
        SdkInterface.sdk_tdg_pay_statistics("tdg-order-1", "gems", 6, "CNY", 60, "alipay");
        TDGAVirtualCurrency.Charge charge = TDGAVirtualCurrency.getCharge("tdg-order-1");
        assertEquals(6.0, charge.currencyAmount, 0);
        assertEquals(60.0, charge.virtualCurrencyAmount, 0);
        assertTrue(charge.succeeded);

        // SdkInterface passes pause and resume on to TalkingData as well.
        SdkInterface.onPause();
        assertTrue(TalkingDataGA.isPaused());
        SdkInterface.onResume();
        assertFalse(TalkingDataGA.isPaused());
    }

    @Test
    public void crashReportsGoToBugly() {
        SdkInterface.init_crash_report("bugly-app", true, "channel-1", "1.0");
        SdkInterface.set_crash_report_userid("user-7");
        assertEquals("user-7", CrashReport.getUserId());
        try {
            // The Java crash test throws a RuntimeException that reaches the caller.
            SdkInterface.testJavaCrash();
            fail("no java crash");
        } catch (RuntimeException expected) {
        }
        // In this environment the native crash test returns without throwing.
        SdkInterface.testNativeCrash();
    }

    @Test
    public void openUrlStartsAViewIntent() {
        SdkInterface.open_url("http://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/news", intent.getDataString());
    }

    @Test
    public void webViewOpensInPlaceHandlesLinksAndCloses() {
        // The first four arguments become the left and top margins and the width and height. With
        // 2 as the fifth argument, a WebViewClient is attached.
        SdkInterface.open_web_view(10, 20, 300, 200, 2, "http://example.com/a");
        WebView web = webView();
        assertEquals("http://example.com/a", shadowOf(web).getLastLoadedUrl());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        // With the client attached, http links load inside the same view and the method returns
        // true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/b"));
        assertEquals("http://example.com/b", shadowOf(web).getLastLoadedUrl());
        // A tel: link does not replace the loaded page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:123");
        assertEquals("http://example.com/b", shadowOf(web).getLastLoadedUrl());

        // Back while the web view is open shows no exit dialog. Once the page can go back, back
        // calls goBack.
        activity.onBackPressed();
        idle();
        assertNull(ShadowAlertDialog.getLatestDialog());
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        SdkInterface.close_web_view();
        assertNull(webView());
        // Closing removes the view and gives focus back to the GL surface.
        assertTrue(activity.getGLSurfaceView().isFocused());

        SdkInterface.open_web_view(0, 0, 100, 100, 1, "http://example.com/c");
        // With 1 as the fifth argument, no WebViewClient is attached.
        assertNull(shadowOf(webView()).getWebViewClient());
        SdkInterface.close_web_view();
    }

    @Test
    public void recordsWithTheSetFormatAndReportsCompletions() throws Exception {
        // The limit is given in seconds and reaches the recorder as 5000 ms.
        SdkInterface.set_max_record_duration(5);
        SdkInterface.set_recorder_output_format(MediaRecorder.OutputFormat.THREE_GPP);
        SdkInterface.set_audio_encoder(MediaRecorder.AudioEncoder.AAC);
        String path = activity.getFilesDir() + "/voice.amr";
        SdkInterface.start_record_audio(path);
        // The recorder lives in the static field mRecorder, so it is read through reflection to
        // check its setup.
        Field field = SdkInterface.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(null));
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(5000, recorder.getMaxDuration());
        assertEquals(path, recorder.getOutputPath());
        recorder.getErrorListener().onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        // The error callback is posted to the main looper, so nothing reaches Lua before the
        // looper idles.
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
        idle();
        assertEquals("[platform_sdk_audio_callback(record_error)]", Cocos2dxLuaJavaBridge.calls.toString());
        Cocos2dxLuaJavaBridge.calls.clear();
        // A normal stop reports record_complete.
        SdkInterface.stop_record_audio();
        idle();
        assertEquals("[platform_sdk_audio_callback(record_complete)]", Cocos2dxLuaJavaBridge.calls.toString());

        Cocos2dxLuaJavaBridge.calls.clear();
        // Registers a 1000 ms clip for the path. Advancing the clock by 2 s lets playback finish
        // and report play_complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        SdkInterface.start_play_audio(path);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[platform_sdk_audio_callback(play_complete)]", Cocos2dxLuaJavaBridge.calls.toString());
        SdkInterface.stop_play_audio();
    }

    /** The device's recorder: prepare opens the output file, and a stop before any audio fails. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder {
        /**
         * Makes every stop fail, as on a device when no audio was captured.
         */
        @Implementation
        protected void stop() {
            throw new IllegalStateException("stop failed");
        }
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void failedRecordingsReportErrorsAndFreeTheRecorder() throws Exception {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The music volume is set so the test can show that a failed start leaves it unchanged.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Field field = SdkInterface.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        // The parent directory does not exist, so preparing the recorder fails. The recorder is
        // released and the field is left null.
        SdkInterface.start_record_audio(activity.getFilesDir() + "/missing/voice.amr");
        assertNull(field.get(null));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        SdkInterface.start_record_audio(activity.getFilesDir() + "/voice.amr");
        // The failing stop still clears mRecorder, and each of the two failures sends one
        // record_error.
        SdkInterface.stop_record_audio();
        assertNull(field.get(null));
        idle();
        assertEquals("[platform_sdk_audio_callback(record_error), platform_sdk_audio_callback(record_error)]",
                Cocos2dxLuaJavaBridge.calls.toString());
    }

    @Test
    public void weixinShareAnswersSuccess() {
        // The share answers success through the main looper, so the test idles before checking.
        SdkInterface.weixin_share();
        idle();
        assertEquals("[platform_sdk_weixin_share_callback(success)]", Cocos2dxLuaJavaBridge.calls.toString());
    }
}
