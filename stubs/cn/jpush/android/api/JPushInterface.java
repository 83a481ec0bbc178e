// Small replacement for JPush's client (cn.jpush.android is not served): the device id, this
// install's registration id, and the set of pending local notifications, kept in this process.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final List<JPushLocalNotification> sLocalNotifications = new ArrayList<JPushLocalNotification>();

    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains(KEY_REGISTRATION_ID)) {
            sp.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static String getUdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    public static synchronized void addLocalNotification(Context context, JPushLocalNotification notification) {
        removeLocalNotification(context, notification.getNotificationId());
        sLocalNotifications.add(notification);
    }

    public static synchronized void removeLocalNotification(Context context, long notificationId) {
        for (int i = sLocalNotifications.size() - 1; i >= 0; i--) {
            if (sLocalNotifications.get(i).getNotificationId() == notificationId) {
                sLocalNotifications.remove(i);
            }
        }
    }

    public static synchronized void clearLocalNotifications(Context context) {
        sLocalNotifications.clear();
    }

    public static synchronized List<JPushLocalNotification> getLocalNotifications() {
        return new ArrayList<JPushLocalNotification>(sLocalNotifications);
    }
}
