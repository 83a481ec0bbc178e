package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.mivivo.sdk.SdkInterface;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        Cocos2dxLuaJavaBridge.calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSetsUpSdkAndForwardsLifecycleToLua() {
        assertEquals("cn.mivivo.cos.miyu", SdkInterface.get_package_name());
        assertEquals(1, SdkInterface.get_version_code());
        SdkInterface.sdk_init();
        controller.pause().resume();
        idle();
        assertEquals("[platform_sdk_handleActivityEvent(pause), platform_sdk_handleActivityEvent(resume)]",
                Cocos2dxLuaJavaBridge.calls.toString());
    }
}
