// Small replacement for TalkingData Game Analytics (com.tendcloud.tenddata is not served): keeps
// the app id and channel it was started with, and whether the app is paused.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TalkingDataGA {
    private static String sAppId;
    private static String sChannelId;
    private static boolean sPaused;

    public static void init(Context context, String appId, String channelId) {
        sAppId = appId;
        sChannelId = channelId;
    }

    public static void onPause(Activity activity) {
        sPaused = true;
    }

    public static void onResume(Activity activity) {
        sPaused = false;
    }

    public static String getAppId() { return sAppId; }
    public static String getChannelId() { return sChannelId; }
    public static boolean isPaused() { return sPaused; }
}
