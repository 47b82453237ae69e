/*
 * Drives MemoryBoosterService and ReminderService directly, feeding them shared preferences and a
 * faked available-memory figure. It then reads back what they post to the shadow
 * NotificationManager, the scheduled alarms and the sent broadcasts. The check helper primes the
 * preferences and memory before starting the booster service, and remind sets the last launch time
 * before starting the reminder service. A before-each hook makes any AsyncTask work the services
 * start finish before startCommand returns.
 */
package wait.what.memorybooster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The background memory check, its restart and the reminder. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * One GiB, so fractions of it give exact available-memory percentages, e.g. TOTAL * 3 / 16 is
     * 18.75 %.
     */
    private static final long TOTAL = 1L << 30;
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(MainActivity.PREFS_NAME, 0);

    @Before
    public void runTasksAtOnce() {
        // Every AsyncTask then executes inline on the calling thread instead of on a pool, which
        // keeps each test single-threaded.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * noticesChecked is forced on so only the memory level and the auto flag decide the outcome;
     * the result is null when the service posted nothing under that id.
     */
    private Notification check(boolean auto, long available) {
        prefs.edit().putBoolean("autoChecked", auto).putBoolean("noticesChecked", true).putLong("totalMemory", TOTAL).commit();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = available;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Robolectric.buildService(MemoryBoosterService.class).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(710928);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Returns the reminder notification, or null when the service posted none.
     */
    private Notification remind(long lastLaunch) {
        prefs.edit().putLong("date_lastLaunch", lastLaunch).commit();
        Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3445);
    }

    @Test
    public void lowMemoryPostsTheNoticeAndDestroyAsksForARestart() {
        // 18.75 % available shows as 18 %, so the title's figure is rounded down, and it lies
        // under the 20 % threshold.
        Notification notice = check(false, TOTAL * 3 / 16);
        assertEquals("Memory booster - 18%", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your memory level is low!", notice.extras.getString(Notification.EXTRA_TEXT));

        // A fresh service instance is destroyed; its teardown sends the restart broadcast that
        // restartBroadcastReArmsTheTwoHourAlarm consumes.
        Robolectric.buildService(MemoryBoosterService.class).create().destroy();
        assertEquals("wait.what.startme", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void thresholdIsTwentyPercentAndAutoBoostPostsOnlyWhatItFreed() {
        // 7/32 is 21.875 % available, just over 20 %, so no notice.
        assertNull(check(false, TOTAL * 7 / 32));
        // Auto boost runs (its cooldown starts) but frees nothing here, so there is no notice.
        assertNull(check(true, TOTAL / 8));
        // TOTAL / 8 is 12.5 %, below the threshold; a nonzero date_lastBoosted in the apprater
        // preferences shows the auto boost ran.
        assertTrue(app.getSharedPreferences("apprater", 0).getLong("date_lastBoosted", 0) > 0);
    }

    @Test
    public void restartBroadcastReArmsTheTwoHourAlarm() {
        app.sendBroadcast(new Intent("wait.what.startme"));
        // Idling the main looper delivers the broadcast to its registered receiver, which sets the
        // alarm.
        ShadowLooper.idleMainLooper();
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
        assertEquals(2 * 60 * 60 * 1000L, alarm.interval);
        assertEquals(MemoryBoosterService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderAfterFiveDaysReArmedEachMinute() {
        // A last launch five days and one minute ago is past the five-day mark, so the reminder
        // fires.
        Notification reminder = remind(System.currentTimeMillis() - 5 * DAY - 60000);
        assertEquals("Memory Booster", reminder.extras.getString(Notification.EXTRA_TITLE));
        long wait = alarms().get(0).triggerAtTime - System.currentTimeMillis();
        // The next check is one minute after scheduling; the ten-second slack covers the time
        // spent between scheduling and this read.
        assertTrue(wait > 50000 && wait <= 60000);
        assertEquals(ReminderService.class.getName(), shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());

        // One minute short of five days gives no reminder.
        assertNull(remind(System.currentTimeMillis() - 5 * DAY + 60000));
    }

    @Test
    public void reminderIsNotReArmedWhenSwitchedOff() {
        prefs.edit().putBoolean("appReminder", false).commit();
        // Epoch zero is far past five days, so the reminder still posts, but with appReminder off
        // no alarm is set for the next check.
        assertNotNull(remind(0));
        assertTrue(alarms().isEmpty());
    }
}
