/*
 * Hosts the Cocos2d-x game screen and passes each Android lifecycle step on to SdkInterface.
 * SdkInterface is set up once in onCreate with the GL view and a MiyuSdkInterfaceImpl, and every
 * later callback relies on that setup having run.
 */
package org.cocos2dx.lua;

import android.os.Bundle;

import cn.mivivo.sdk.SdkInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdkInterface.init(this, getGLSurfaceView(), new MiyuSdkInterfaceImpl(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkInterface.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkInterface.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SdkInterface.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SdkInterface.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SdkInterface.onStop();
	}

	@Override
	public void onBackPressed() {
		// The superclass is never called here, so the back key only closes the activity if
		// SdkInterface chooses to.
		SdkInterface.onBackPressed();
	}
}
