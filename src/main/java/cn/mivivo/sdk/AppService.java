/*
 * Keeps one upcoming local notification scheduled from an XML file in the app's private storage.
 * init_push_config turns each <notification> element into a JSON config with a sequential id.
 * caculateNextNotificationTime finds each config's next HH:MM time after now, and setAlarm
 * registers the config with the earliest such time through JPush. setAlarm also sets an
 * AlarmManager broadcast five seconds after that time, which AppBroadcastReceiver answers by
 * starting this service again, repeating the cycle for the next time. Nothing carries over between
 * runs except the file itself.
 */
package cn.mivivo.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.util.Xml;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class AppService extends Service {
    private static final String TAG = "cos_sdk";
    /**
     * Action of the rescheduling broadcast; AppBroadcastReceiver matches on it to start this
     * service again.
     */
    public static final String RELOAD_LOCAL_PUSH_ACTION = "cn.mivivo.sdk.action.RELOAD_LOCAL_PUSH_ACTION";
    /**
     * These four names serve both as the XML attribute names read by init_push_config and as the
     * JSON keys of each parsed config.
     */
    public static final String STR_TICKER_TEXT = "ticker_text";
    public static final String STR_CONTENT_TITLE = "content_title";
    public static final String STR_CONTENT_TEXT = "content_text";
    public static final String STR_SCHEDULE = "schedule";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // A first startService runs onCreate and then onStartCommand, so setAlarm runs twice. The
        // second run ends the same way because it clears earlier notifications and the alarm's
        // PendingIntent is replaced.
        setAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        setAlarm();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void setAlarm() {
        // Null means the file is missing or failed to parse; in that case this run leaves existing
        // notifications and alarms untouched.
        JSONArray configDatas = init_push_config();
        if (configDatas != null) {
            // -1 stands both for "nothing found yet" and for a config with no usable time.
            long earlyNotificationTime = -1;
            int calcedNotificationPosition = -1;
            try {
                // Clearing first means the notification added below replaces those added on
                // earlier runs.
                JPushInterface.clearLocalNotifications(this);
                for (int i = 0; i < configDatas.length(); i++) {
                    JSONObject pushconf = configDatas.getJSONObject(i);
                    long t = caculateNextNotificationTime(pushconf);
                    // The strict comparison keeps the earlier config on a tie: if two configs are
                    // both due at 08:00, the first one is used.
                    if (t != -1 && (earlyNotificationTime == -1 || t < earlyNotificationTime)) {
                        earlyNotificationTime = t;
                        calcedNotificationPosition = i;
                    }
                }
                // Reached when the file has no <notification> elements or none of them has a
                // parsable time; this run then sets no new reload alarm.
                if (calcedNotificationPosition == -1) {
                    Log.d(TAG, "no configuration found");
                } else {
                    JSONObject config = configDatas.getJSONObject(calcedNotificationPosition);
                    JPushInterface.removeLocalNotification(this, config.getInt("id"));
                    JPushLocalNotification ln = new JPushLocalNotification();
                    ln.setNotificationId(config.getInt("id"));
                    ln.setBuilderId(0);
                    // A missing XML attribute leaves its key absent, so getString throws here and
                    // the catch below ends the run, with nothing scheduled after the clear above.
                    ln.setTitle(config.getString(STR_CONTENT_TITLE));
                    ln.setContent(config.getString(STR_CONTENT_TEXT));
                    ln.setBroadcastTime(earlyNotificationTime);
                    JPushInterface.addLocalNotification(this, ln);
                    // The ticker text is only logged; it is not passed to the notification.
                    Log.d(TAG, "set alarm at " + earlyNotificationTime + ", ticker_text=" + config.getString(STR_TICKER_TEXT));
                    // Reschedule the service shortly after the notification fires
                    Intent intentBroadcast = new Intent(this, AppBroadcastReceiver.class);
                    // FLAG_UPDATE_CURRENT: rescheduling replaces the previous pending broadcast.
                    AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    intentBroadcast.setAction(RELOAD_LOCAL_PUSH_ACTION);
                    PendingIntent sender = PendingIntent.getBroadcast(this, 0, intentBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Firing 5 s after the notification time makes the next calculation see that
                    // time as past and move on to the following one.
                    alarm.set(AlarmManager.RTC_WAKEUP, 5000 + earlyNotificationTime, sender);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the epoch milliseconds of the next time in this config's schedule that lies after
     * now, rolling over to tomorrow when none is left today. Returns -1 when the schedule has no
     * time or anything throws.
     */
    private long caculateNextNotificationTime(JSONObject pushconf) {
        long when;
        try {
            String schedule = pushconf.getString(STR_SCHEDULE);
            JSONArray times = new JSONArray();
            // Matches one or two digits, a colon, then one or two digits, anywhere in the text, so
            // "8:30, 20:05" yields 8:30 and 20:05. Values are not range-checked, and the lenient
            // calendar rolls "25:70" to 02:10 the next day.
            String REGEX = "([0-9]){1,2}:([0-9]){1,2}";
            Pattern p = Pattern.compile(REGEX);
            Matcher m = p.matcher(schedule);
            while (m.find()) {
                String timestr = schedule.substring(m.start(), m.end());
                int colonPosition = timestr.indexOf(":");
                int hour = Integer.parseInt(timestr.substring(0, colonPosition));
                int minute = Integer.parseInt(timestr.substring(colonPosition + 1));
                JSONObject time = new JSONObject();
                time.put("hour", hour);
                time.put("minute", minute);
                times.put(time);
            }
            // A schedule with no time in it gives -1, which setAlarm skips.
            if (times.length() == 0) {
                when = -1;
            } else {
                long now = System.currentTimeMillis();
                GregorianCalendar c = new GregorianCalendar();
                c.setTimeInMillis(now);
                int i = 0;
                // Times are tried in the order written and the first one after now wins. With
                // "20:00 8:00" at 07:00 the result is 20:00 today; at 21:00 it is 20:00 tomorrow.
                while (true) {
                    if (i >= times.length()) {
                        // No time left today: use the first time tomorrow
                        JSONObject firstTime = times.getJSONObject(0);
                        GregorianCalendar tomorrow = new GregorianCalendar();
                        // clear() zeroes the seconds and milliseconds, which set() leaves at the
                        // current time.
                        tomorrow.clear();
                        // The lenient calendar rolls day + 1 into the next month, and keeps the
                        // local time across a daylight saving change.
                        tomorrow.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + 1,
                                firstTime.getInt("hour"), firstTime.getInt("minute"));
                        when = tomorrow.getTimeInMillis();
                        Log.d(TAG, "caculateNextNotificationTime=" + when);
                        break;
                    }
                    JSONObject time = times.getJSONObject(i);
                    GregorianCalendar today = new GregorianCalendar();
                    today.clear();
                    today.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                            time.getInt("hour"), time.getInt("minute"));
                    long timestamp = today.getTimeInMillis();
                    // The strict comparison counts a time equal to now as already past.
                    if (now < timestamp) {
                        when = timestamp;
                        Log.d(TAG, "caculateNextNotificationTime=" + when);
                        break;
                    }
                    i++;
                }
            }
            return when;
        } catch (Exception e) {
            // Any JSON or parse failure, including a missing schedule attribute, makes this config
            // unusable instead of failing setAlarm.
            return -1;
        }
    }

    /**
     * Reads notification.conf from the app's private files directory. Returns one config per
     * <notification> start tag in document order, an empty array if there are none, or null if the
     * file cannot be opened or parsed.
     */
    private JSONArray init_push_config() {
        JSONArray configDatas = new JSONArray();
        XmlPullParser parser = Xml.newPullParser();
        InputStream is = null;
        try {
            is = openFileInput("notification.conf");
        } catch (Exception e) {
        }
        if (is == null) {
            return null;
        }
        try {
            parser.setInput(is, "UTF-8");
            // Ids start at 1 and follow document order. They become JPush notification ids, so
            // reordering the file changes which id each entry gets.
            int id = 1;
            // Only <notification> start tags are used.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("notification")) {
                            JSONObject config = new JSONObject();
                            String ticker_text = parser.getAttributeValue(null, STR_TICKER_TEXT);
                            String content_title = parser.getAttributeValue(null, STR_CONTENT_TITLE);
                            String content_text = parser.getAttributeValue(null, STR_CONTENT_TEXT);
                            String schedule = parser.getAttributeValue(null, STR_SCHEDULE);
                            config.put(STR_TICKER_TEXT, ticker_text);
                            config.put(STR_CONTENT_TITLE, content_title);
                            config.put(STR_CONTENT_TEXT, content_text);
                            config.put(STR_SCHEDULE, schedule);
                            config.put("id", id);
                            id++;
                            configDatas.put(config);
                            Log.d(TAG, "parse notification " + ticker_text + "," + schedule);
                            break;
                        } else {
                            break;
                        }
                }
            }
            return configDatas;
        } catch (Exception e) {
            e.printStackTrace();
            // One malformed part of the file discards every config, and setAlarm then changes
            // nothing.
            return null;
        } finally {
            try {
                // is cannot be null here, because that case returned before the try.
                is.close();
            } catch (Exception e) {
            }
        }
    }
}
