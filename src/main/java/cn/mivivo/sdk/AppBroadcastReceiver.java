/*
 * Restarts AppService when the device finishes booting or when the reload alarm set by AppService
 * fires, so its local notification is worked out again; any other action is only logged.
 */
package cn.mivivo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "sgf_sdk";

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionName = intent.getAction();
        Log.d(TAG, "receive action " + actionName);
        // Both branches start the service the same way. AppService reschedules in onStartCommand
        // as well as in onCreate, so a service that is already running still recomputes.
        if (actionName.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent startIntent = new Intent(context, AppService.class);
            context.startService(startIntent);
        } else if (actionName.equals(AppService.RELOAD_LOCAL_PUSH_ACTION)) {
            Intent startIntent = new Intent(context, AppService.class);
            context.startService(startIntent);
        }
    }
}
