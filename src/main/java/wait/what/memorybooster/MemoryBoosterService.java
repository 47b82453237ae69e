/*
 * Checks free memory each time the service is started. When less than 20 percent of the stored
 * total is free, it can run an automatic boost and post a notification. Settings come from shared
 * preferences: auto boost and notices default to on, and total memory defaults to 0. The check
 * runs in MemoryCheckTask off the main thread. Destruction broadcasts the "wait.what.startme"
 * action, and START_STICKY asks the system to recreate the service after it is killed.
 */
package wait.what.memorybooster;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class MemoryBoosterService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Broadcasts the wait.what.startme action as the service stops.
     */
    @Override
    public void onDestroy() {
        Intent intent = new Intent();
        intent.setAction("wait.what.startme");
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {

    }

    /**
     * onStartCommand is overridden without calling super, so the framework does not reach this
     * method through it. When this method is called, it builds the same parameters and starts its
     * own task.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        SharedPreferences prefs = getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        // The order matters: doInBackground casts index 0 and 1 to Boolean and index 2 to Long.
        Object[] boosterParams = new Object[]{prefs.getBoolean("autoChecked",true),prefs.getBoolean("noticesChecked",true),prefs.getLong("totalMemory",0L)};

        new MemoryCheckTask(this).execute(boosterParams);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        Object[] boosterParams = new Object[]{prefs.getBoolean("autoChecked",true),prefs.getBoolean("noticesChecked",true),prefs.getLong("totalMemory",0L)};
        new MemoryCheckTask(this).execute(boosterParams);
        return START_STICKY;
    }


    /**
     * Keeps the service as its context and does all the work in doInBackground; it publishes no
     * progress and no result.
     */
    private class MemoryCheckTask extends AsyncTask<Object, String, Void> {
        private Context context;
        MemoryCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {

            int percentRemaining;
            Boolean doBoost = (Boolean)params[0];
            Boolean showNotice = (Boolean)params[1];
            Long memSize = (Long)params[2];

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            long availableBytes = mi.availMem;
            // Example: 300 MB available of 2000 MB gives 15. Before the app first ran, the total
            // is the default 0: the float division gives Infinity and the cast yields
            // Integer.MAX_VALUE, so the low-memory branch never runs.
            percentRemaining = (int)(availableBytes / (float)memSize * 100);

            // Below 20 percent, the message starts as a low-memory warning. With auto boost on, a
            // boost refused by MemoryCleaner's two-hour cooldown, or one that frees nothing,
            // returns without a notice. A boost that frees bytes puts the amount in the message.
            // An exception from the boost is ignored and the notice still shows the warning.
            if (20 > percentRemaining) {
                String autoBoostMessage = "Your memory level is low!";
                if(doBoost) {
                    try {
                        if(MemoryCleaner.boostMemory(MemoryBoosterService.this, false)) {
                            if(MemoryCleaner.lastFreedBytes > 0) {
                                autoBoostMessage = MemoryCleaner.formatSize(MemoryCleaner.lastFreedBytes, 0) + " of RAM released!";
                            }else { return null; }
                        }else{
                            return null;
                        }
                    }catch (Exception ex0) { }
                }

                if (showNotice)
                {
                    Intent notificationIntent = new Intent(context, SplashActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Tapping the notice opens SplashActivity, reusing the existing instance when
                    // it is already on top.
                    PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);


                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setContentTitle("Memory booster - " + percentRemaining  + "%");
                    mBuilder.setContentText(autoBoostMessage);
                    mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    mBuilder.setOngoing(false);
                    mBuilder.setWhen(System.currentTimeMillis());
                    mBuilder.setContentIntent(intent);

                    // Lollipop and later get the status bar icon and the primary color; older
                    // versions use the launcher icon.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mBuilder.setSmallIcon(R.drawable.status_bar_icon);
                        mBuilder.setColor(getResources().getColor(R.color.primary));
                    } else {
                        mBuilder.setSmallIcon(R.drawable.ic_launcher);
                    }

                    NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // The id is fixed, so each new notice replaces the previous one instead of
                    // stacking up.
                    mManager.notify(710928, mBuilder.build());
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... nopes) {
        }
    }
}
