/*
 * Formats timestamps as US-locale display strings, in either the device's default time zone or
 * GMT, and tracks when a network time fetch last succeeded. refreshIfExpired reads two stored
 * values, the last time result and the elapsed-realtime mark, and calls requestRefresh when no
 * result is stored, after a reboot, or after more than an hour. requestRefresh's callback writes
 * both values at once, so the elapsed-time check always measures from the fetch that produced the
 * stored time.
 */
package ai.chat.open.chatbot.assistant.utils;

import ai.chat.open.chatbot.assistant.R;

import android.content.Context;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String formatLocalDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date());
    }

    public static String formatGmtDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date());
    }

    /**
     * Picks a pattern by comparing year, month and day in the default zone. The same day gives
     * "h:mm a" (e.g. 3:05 PM). The previous day returns the string resource instead of a formatted
     * time. An earlier day in the same year gives "M/dd" (e.g. 3/07), and any other date gives
     * "M/dd/yy".
     */
    public static String formatRelativeTime(long timeLong, Context context) {
        Calendar messageTime = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
        messageTime.setTimeInMillis(timeLong);
        int messageYear = messageTime.get(Calendar.YEAR);
        int messageMonth = messageTime.get(Calendar.MONTH);
        int messageDay = messageTime.get(Calendar.DATE);

        Calendar currentTime = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
        int currentYear = currentTime.get(Calendar.YEAR);
        int currentMonth = currentTime.get(Calendar.MONTH);
        int currentDay = currentTime.get(Calendar.DATE);

        SimpleDateFormat sdf;
        if (messageYear == currentYear && messageMonth == currentMonth && messageDay == currentDay) {
            sdf = new SimpleDateFormat("h:mm a", Locale.US);
        } else {
            // Calendar.add rolls over month and year boundaries, so on Jan 1, 2024 this yields Dec
            // 31, 2023 and the comparison below still matches.
            Calendar yestarday = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
            yestarday.add(Calendar.DATE, -1);
            int yestardayYear = yestarday.get(Calendar.YEAR);
            int yestardayMonth = yestarday.get(Calendar.MONTH);
            int yestardayDay = yestarday.get(Calendar.DATE);

            if (messageYear == yestardayYear && messageMonth == yestardayMonth && messageDay == yestardayDay) {
                return context.getString(R.string.text_time_format_yestarday);
            } else if (messageYear == currentYear) {
                sdf = new SimpleDateFormat("M/dd", Locale.US);
            } else {
                sdf = new SimpleDateFormat("M/dd/yy", Locale.US);
            }
        }
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(timeLong));
    }

    public static String formatGmtTimestamp(long timeLong) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(timeLong));
    }

    public static String formatLongDateTime(long timeLong) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(timeLong));
    }

    public static long getCutoffTimeMillis() {
        Calendar cutoffTime = Calendar.getInstance(TimeZone.getDefault(), Locale.US);
        // Calendar months are zero-based, so 11 is December. The hour, minute and second keep the
        // current time of day, so the returned millis vary within that date.
        cutoffTime.set(2022, 11, 1);
        return cutoffTime.getTime().getTime();
    }

    public static void refreshIfExpired(Context context) {
        if (AppPreferences.getLastNtpTime(context) == 0) {
            requestRefresh(context);
        } else {
            long lastElapsedRealTime = AppPreferences.getLastElapsedRealTime(context);
            long newElapsedRealTime = SystemClock.elapsedRealtime();
            // elapsedRealtime restarts from zero at boot, so a value below the stored one means
            // the stored mark is from before a reboot and the difference is meaningless.
            boolean isReboot = newElapsedRealTime < lastElapsedRealTime;
            // 1000 * 60 * 60 = 3,600,000 ms, one hour.
            if (isReboot || newElapsedRealTime - lastElapsedRealTime > 1000 * 60 * 60) {
                // device rebooted or the last sync is older than an hour
                requestRefresh(context);
            }
        }
    }

    public static void requestRefresh(Context context) {
        RemoteConfigLoader.fetchTimeAsync(null, new RemoteConfigLoader.NtpListener() {
            @Override
            public void onTimeResult(String s, Date date, long l, Exception e) {
                // Only a non-null s is treated as success; on failure nothing is stored, so the
                // next refreshIfExpired call asks again.
                if (s != null) {
                    AppPreferences.setLastNtpTime(context, l);
                    AppPreferences.setLastElapsedRealTime(context, SystemClock.elapsedRealtime());
                }
            }
        });
    }
}
