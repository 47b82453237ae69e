/*
 * Keeps the repeating alarm that starts MemoryBoosterService: each broadcast cancels the alarm,
 * then sets a wakeup alarm on the elapsed-realtime clock that first fires two hours later and
 * repeats every two hours.
 */
package wait.what.memorybooster;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BoostBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, MemoryBoosterService.class);
        // Extras don't count in PendingIntent matching, so this is the same request-code-0 alarm
        // MainActivity schedules.
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        alarmManager.cancel(pi);
        long interval = 1000 * 60 * 60 * 2; // 2 hours in milliseconds
        long firstExecution = SystemClock.elapsedRealtime() + interval;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstExecution, interval, pi);

    }
}
