/*
 * Runs a memory boost and records it. boostMemory checks a cooldown stored in the "apprater"
 * preferences, then calls the package manager's freeStorage by reflection. It measures available
 * memory before and after ending listed background processes, which it does only for manual
 * boosts. Results go into static fields that callers read after a true return, and each successful
 * boost appends a "time date;freed;delay" line to boostlog.txt through logBoost. formatSize turns
 * counts into short strings with a unit.
 */
package wait.what.memorybooster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import lib.android.system.processes.Processes;
import lib.android.system.processes.models.ProcessInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class MemoryCleaner {
    /**
     * Set only by a boost that returns true; otherwise they keep the values from the previous
     * boost and are shared by every caller in the process.
     */
    public static long lastFreedBytes = 0;
    public static int lastDelaySeconds = 0;
    public static int killedProcessCount = 0;

    /**
     * Returns false with no side effects while the cooldown is running. On the first call the
     * stored time is 0, so diff is the whole current time and the boost runs.
     */
    public static Boolean boostMemory(Context context, Boolean manual) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        Long lastBoosted = prefs.getLong("date_lastBoosted", 0);
        Long diff =  (System.currentTimeMillis() - lastBoosted);
        // Cooldown is 10 minutes when manual is true and 2 hours otherwise. The timestamp is saved
        // before the work, so a boost that fails later still starts the cooldown.
        if ((manual && diff > 10*60*1000) || diff > 2*60*60*1000) {
            Long date_lastBoosted = System.currentTimeMillis();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("date_lastBoosted", date_lastBoosted);
            editor.commit();

            // Random delay between minDelay and maxDelay, stored and logged with the boost
            diff = (diff > 24 * 60 * 60 * 1000) ? (24 * 60 * 60 * 1000) : diff;
            // Example: a diff of 3 hours is 10800 s, scale is 10800/360 = 30, minDelay becomes
            // 324000 and maxDelay 4860000. The 24-hour cap holds diff at 86400 s, so scale is at
            // most 240, minDelay at most 20736000 and maxDelay at most 311040000. These fit in an
            // int and keep nextInt's bound positive.
            int minDelay = (int) (diff / 1000);
            int scale = minDelay / 360;
            minDelay = (scale > 0) ? minDelay * scale : minDelay;
            int maxDelay = minDelay*15;

            int delay = new Random().nextInt(maxDelay - minDelay + 1) + minDelay;

            PackageManager mPM = context.getPackageManager();
            // Looks up freeStorage by name on the runtime class. When it is absent nothing is
            // called; otherwise only the first match is invoked, and any failure is ignored.
            Method[] pmMethods = mPM.getClass().getDeclaredMethods();
            for (Method m : pmMethods) {
                if (m.getName().equals("freeStorage")) {
                    try {
                        m.invoke(mPM, 0L, null);
                    } catch (Exception e) {
                    }
                    break;
                }
            }

            ActivityManager.MemoryInfo mi1 = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi1);
            long availableBefore = mi1.availMem;

            List<ProcessInfo> list_info = Processes.getRunningProcesses();

            int runningCount = 0;
            int totalCount = 0;

            // Exceptions are caught for each entry, so one bad entry does not stop the loop;
            // totalCount counts each entry reached.
            for (int i = 0; i < list_info.size(); i++) {
                try {
                    ProcessInfo pi = list_info.get(i);
                    String procName = pi.name;

                    totalCount++;
                    // Processes are killed only when manual is true. totalCount counts every entry
                    // either way.
                    if (manual) {
                        activityManager.killBackgroundProcesses(procName);
                    }
                } catch (Exception e) {

                }
            }

            ActivityManager.MemoryInfo mi2 = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi2);
            long availableAfter = mi2.availMem;

            // runningCount ends up as the number of entries in the app process list.
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
                runningCount++;
            }

            System.gc();

            // Freed bytes never go negative: if less memory is free afterwards, 0 is stored.
            // killedProcessCount is the plain difference of the two list sizes and is not clamped.
            MemoryCleaner.lastFreedBytes = (availableAfter > availableBefore) ? (availableAfter - availableBefore) : 0;
            MemoryCleaner.lastDelaySeconds = delay;
            MemoryCleaner.killedProcessCount = totalCount - runningCount;

            // The delay is passed to formatSize, so it is written as a size; for example, 4860000
            // becomes "4.63mb".
            logBoost(context, MemoryCleaner.lastFreedBytes, delay);

            return true;
        }

        return false;
    }


    /**
     * Time and date use the device's locale formats. MODE_APPEND adds each line at the end, which
     * is why the readers reverse the lines to show the newest first.
     */
    public static void logBoost(Context context, long freedBytes, long delaySeconds) {
        StringBuilder stringBuilder = new StringBuilder();
        Date oDate = new Date(System.currentTimeMillis());

        stringBuilder.append(android.text.format.DateFormat.getTimeFormat(context).format(oDate))
                .append(" ")
                .append(android.text.format.DateFormat.getDateFormat(context).format(oDate))
                .append(";")
                .append(formatSize(freedBytes, 2))
                .append(";")
                .append(formatSize(delaySeconds, 2))
                .append("\n");

        // try-with-resources closes the writer and the stream even when the write throws.
        try (FileOutputStream fileOut = context.openFileOutput("boostlog.txt", android.content.Context.MODE_APPEND);
             OutputStreamWriter outOSW = new OutputStreamWriter(fileOut)) {
            outOSW.write(stringBuilder.toString());
            outOSW.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The unit steps are powers of 1024, and the decimal separator follows the default locale.
     * Example: 1536 with precision 2 gives "1.50kb", while 500 gives "500 B" and ignores the
     * precision.
     */
    public static String formatSize(long freedBytes, int precision) {
        long freeKb = 1024;
        long freeMb = freeKb * 1024;
        long freeGb = freeMb * 1024;
        if (freeKb > freedBytes)
            return Long.toString(freedBytes) + " B";
        else if (freeMb > freedBytes)
            return String.format("%." + precision + "f", (float) freedBytes / freeKb) + "kb";
        else if (freeGb > freedBytes)
            return String.format("%." + precision + "f", (float) freedBytes / freeMb) + "mb";
        else
            return String.format("%." + precision + "f", (float) freedBytes / freeGb) + "gb";
    }
}
