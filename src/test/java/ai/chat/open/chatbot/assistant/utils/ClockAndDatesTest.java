/*
 * Checks two time helpers under Robolectric: AppPreferences.getCurrentTimeMillis and
 * DateUtils.formatRelativeTime. The first test finds the device clock in use until an NTP time is
 * stored, and after that the stored time plus the realtime elapsed since it. The second moves one
 * instant back from today to yesterday, then to another day of this year, then two years back. It
 * expects clock time, the yesterday string, month/day and finally month/day/two-digit year.
 */
package ai.chat.open.chatbot.assistant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.chat.open.chatbot.assistant.R;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

/** The clock and date rules that the purchase-check times and the chat lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class ClockAndDatesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void correctedClockIsTheLastNtpTimePlusTheRealtimeSinceIt() {
        long before = System.currentTimeMillis();
        // With no NTP time stored, the result must lie between two device clock readings taken
        // around the call.
        long unsynced = AppPreferences.getCurrentTimeMillis(app);
        assertTrue(unsynced >= before && unsynced <= System.currentTimeMillis());

        AppPreferences.setLastNtpTime(app, 1_000_000L);
        AppPreferences.setLastElapsedRealTime(app, SystemClock.elapsedRealtime());
        // idleFor advances Robolectric's SystemClock by 60 s, so the corrected clock reads
        // 1,000,000 + 60,000 = 1,060,000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1_060_000L, AppPreferences.getCurrentTimeMillis(app));
    }

    @Test
    public void relativeTimeShowsTheClockTodayYesterdayThenTheDate() {
        Calendar time = Calendar.getInstance();
        // Another day of this year: 1 January, or 31 December while that is today or yesterday.
        boolean newYear = time.get(Calendar.DAY_OF_YEAR) <= 2;
        time.set(Calendar.HOUR_OF_DAY, 15);
        time.set(Calendar.MINUTE, 5);
        // Under Robolectric's default US English locale, 15:05 today formats as "3:05 PM".
        assertEquals("3:05 PM", DateUtils.formatRelativeTime(time.getTimeInMillis(), app));
        time.add(Calendar.DATE, -1);
        assertEquals(app.getString(R.string.text_time_format_yestarday), DateUtils.formatRelativeTime(time.getTimeInMillis(), app));
        // Resetting to now undoes the day subtracted above, so only the month and day change here.
        time.setTimeInMillis(System.currentTimeMillis());
        time.set(Calendar.MONTH, newYear ? Calendar.DECEMBER : Calendar.JANUARY);
        time.set(Calendar.DATE, newYear ? 31 : 1);
        String day = newYear ? "12/31" : "1/01";
        assertEquals(day, DateUtils.formatRelativeTime(time.getTimeInMillis(), app));
        time.add(Calendar.YEAR, -2);
        // The suffix is year % 100 padded to two digits, so a year ending in 5 gives "05".
        String year = String.format("%02d", time.get(Calendar.YEAR) % 100);
        assertEquals(day + "/" + year, DateUtils.formatRelativeTime(time.getTimeInMillis(), app));
    }
}
