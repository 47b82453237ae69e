/*
 * Posts a reminder notification when the last boost is more than five days old, then reschedules
 * itself. Each start runs checkAndNotify, which compares date_lastLaunch from the MemoryBooster
 * preferences with the clock and shows or cancels the notification. While appReminder is true it
 * also sets an alarm that starts the service again a minute later. onCreate fills alarmManager,
 * prefs and calendar, which the Service lifecycle runs before any start.
 */
package wait.what.memorybooster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class ReminderService extends Service {

    private Calendar calendar = null;
    private AlarmManager alarmManager = null;
    private SharedPreferences prefs = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void checkAndNotify(){
        // Example: an unset value reads as 0, so the deadline falls five days after the epoch and
        // the notification is shown.
        long lastBoost = prefs.getLong("date_lastLaunch",0);
        lastBoost += 5 * AlarmManager.INTERVAL_DAY;
        long now = System.currentTimeMillis();

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent contentIntent = new Intent(this, SplashActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens SplashActivity, reusing a copy already at the top of the
        // stack.
        PendingIntent resultIntent = PendingIntent.getActivity(this,0,contentIntent, 0);
        if(now > lastBoost){
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this);
            builder.setContentTitle("Memory Booster");
            builder.setContentText("You haven't boosted your device in a while. Please, make sure to do a manual boost.");
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setContentIntent(resultIntent);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.status_bar_icon);
                builder.setColor(getResources().getColor(R.color.primary));
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher);
            }
            // notify and cancel share one id, so a repeat replaces the single notification and a
            // recent boost removes it.
            mNotificationManager.notify(3445, builder.build());
        }else {
            mNotificationManager.cancel(3445);
        }
        // appReminder defaults to true, so the loop keeps running until that flag is stored as
        // false.
        if(prefs.getBoolean("appReminder",true))
            scheduleNextReminder();
    }

    /**
     * The PendingIntent targets this service, so the alarm leads back to onStartCommand and
     * checkAndNotify.
     */
    private void scheduleNextReminder(){
        Intent intent = new Intent(getApplicationContext(), ReminderService.class);
        PendingIntent pintent = PendingIntent.getService(getApplicationContext(),0,intent,0);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE,1);
        // RTC_WAKEUP wakes the device for the alarm, and set replaces any earlier alarm with an
        // equal PendingIntent.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pintent);
    }

    @Override
    public void onCreate() {
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        prefs = getSharedPreferences("MemoryBooster", Context.MODE_PRIVATE);
        calendar = Calendar.getInstance();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        checkAndNotify();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkAndNotify();
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

    }
}
