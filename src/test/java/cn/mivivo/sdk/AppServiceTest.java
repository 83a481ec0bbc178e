/*
 * Drives the local-notification scheduler end to end. The tests write a notification.conf, start
 * AppService, and then read back the single pending JPush local notification and its alarm. The
 * service reads the real clock, so each test sets a clock time by shifting the default time zone
 * instead. The @After hook undoes that shift so the other tests see the normal zone.
 */
package cn.mivivo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the XML file that AppService reads, wrapping the given entries in one notifications
     * root. Each call replaces the previous contents.
     */
    private void writeConf(String notifications) throws Exception {
        FileOutputStream out = app.openFileOutput("notification.conf", Context.MODE_PRIVATE);
        out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><notifications>" + notifications + "</notifications>")
                .getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /**
     * Builds one entry whose content_text is the title plus " text", so a test can match the
     * content to its entry. The schedule may hold several times separated by commas.
     */
    private static String entry(String title, String schedule) {
        return "<notification ticker_text=\"t\" content_title=\"" + title + "\" content_text=\"" + title
                + " text\" schedule=\"" + schedule + "\"/>";
    }

    @After
    public void restoreTimeZone() {
        // Passing null makes Java rebuild the default time zone from the system settings, which
        // undoes the zone set in scheduleAt.
        TimeZone.setDefault(null);
    }

    /** Today at the given time, in the default time zone. */
    private static long today(int hour, int minute) {
        // Calendar.getInstance uses the default zone, so this result matches the zone that
        // scheduleAt has set.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The service reads the real clock, so the default time zone is moved to make it
     * hour:minute:second now; it then schedules, and the one pending notification is returned.
     */
    private JPushLocalNotification scheduleAt(int hour, int minute, int second) {
        long day = 86400000L;
        // Gives the zone offset that makes the wall clock read the target time now. For example,
        // at 10:00:00 UTC (36,000,000 ms into the day) with a target of 12:00:30 (43,230,000 ms),
        // the result is (43,230,000 − 36,000,000 + 86,400,000) mod 86,400,000 = 7,230,000 ms.
        long offset = (((hour * 60 + minute) * 60 + second) * 1000L - System.currentTimeMillis() % day + day) % day;
        // Offsets over half a day are moved back by one day, so the raw offset always stays
        // between −12 h and +12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
        Robolectric.buildService(AppService.class).create();
        List<JPushLocalNotification> pending = JPushInterface.getLocalNotifications();
        assertEquals(1, pending.size());
        return pending.get(0);
    }

    @Test
    public void reloadReachesTheServiceWhichSchedulesTheNotificationAndItsAlarm() throws Exception {
        writeConf(entry("Energy", "20:00"));
        // Starting the activity runs SdkInterface.init, which has to happen before
        // reload_push_conf can start the service.
        Robolectric.buildActivity(AppActivity.class).setup();
        SdkInterface.reload_push_conf();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());

        // The clock is set to 12:00:30, so 20:00 is still ahead today.
        JPushLocalNotification n = scheduleAt(12, 0, 30);
        assertEquals(1, n.getNotificationId());
        assertEquals("Energy", n.getTitle());
        assertEquals("Energy text", n.getContent());
        assertEquals(today(20, 0), n.getBroadcastTime());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm fires 5 s after the notification, and that later reload moves the schedule on
        // to the next time.
        assertEquals(n.getBroadcastTime() + 5000, alarm.getTriggerAtMs());

        // A boot broadcast sent to AppBroadcastReceiver starts the service again, so the schedule
        // survives a restart.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, AppBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void earliestUpcomingTimeWinsAndEntriesWithoutTimeAreSkipped() throws Exception {
        // "soon" has no time and produces nothing, but it still takes a position in the file.
        writeConf(entry("None", "soon") + entry("Twice", "8:30,20:00") + entry("Noon", "13:00"));
        JPushLocalNotification n = scheduleAt(12, 0, 30);
        assertEquals("Noon", n.getTitle());
        // The id is the entry's 1-based position in the file, counting the skipped entry, so Noon
        // gets 3.
        assertEquals(3, n.getNotificationId());
        assertEquals(today(13, 0), n.getBroadcastTime());

        n = scheduleAt(15, 0, 30);
        assertEquals("Twice", n.getTitle());
        assertEquals(today(20, 0), n.getBroadcastTime());

        n = scheduleAt(21, 0, 30);
        assertEquals("Twice", n.getTitle());
        // At 21:00:30 every time today has passed, so the earliest one moves to 8:30 tomorrow.
        assertEquals(today(8, 30) + 86400000L, n.getBroadcastTime());

        // The reload alarm 5 s after a notification moves on to the next time.
        n = scheduleAt(20, 0, 5);
        assertEquals(today(8, 30) + 86400000L, n.getBroadcastTime());
    }

    @Test
    public void missingConfSchedulesNothing() {
        // Clears anything earlier tests left pending, so an empty list really means nothing was
        // scheduled.
        JPushInterface.clearLocalNotifications(app);
        Robolectric.buildService(AppService.class).create();
        assertTrue(JPushInterface.getLocalNotifications().isEmpty());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
