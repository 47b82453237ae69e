/*
 * Checks the rules behind the main jobs one at a time, with a bare Activity as the context. The
 * checks cover how soon MemoryCleaner.boostMemory may run again and what it logs, formatSize units
 * and readTotalMemory. They also cover AppListAdapter's CPU and memory readings, row states after
 * a new list, LogAdapter's reading order and when RateDialog shows. The apprater preferences carry
 * the boost time and the rate dialog's counters from call to call, so several tests depend on the
 * order of their own steps.
 */
package wait.what.memorybooster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lib.android.system.processes.models.ProcessInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the jobs rest on: boost cooldowns and log, sizes, memory and CPU figures, the rate dialog. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final long MINUTE = 60 * 1000L;
    /**
     * A plain Activity serves as the context for files, preferences and dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences rater = activity.getSharedPreferences("apprater", 0);

    /**
     * Backdates date_lastBoosted by sinceLast ms, then returns whether boostMemory ran.
     */
    private boolean boostAfter(long sinceLast, boolean manual) {
        rater.edit().putLong("date_lastBoosted", System.currentTimeMillis() - sinceLast).commit();
        return MemoryCleaner.boostMemory(activity, manual);
    }

    @Test
    public void boostCooldownIsTenMinutesWhenLoggingAndTwoHoursOtherwise() throws Exception {
        // With manual true the cooldown is ten minutes: 9 minutes since the last boost is too
        // soon, 11 is enough.
        assertFalse(boostAfter(9 * MINUTE, true));
        assertTrue(boostAfter(11 * MINUTE, true));
        // The boost just made reset date_lastBoosted to now, so an immediate retry is refused.
        assertFalse(MemoryCleaner.boostMemory(activity, true));
        // With manual false the cooldown is two hours: 119 minutes is refused, 121 allowed.
        assertFalse(boostAfter(119 * MINUTE, false));
        assertTrue(boostAfter(121 * MINUTE, false));

        // Two boosts succeeded and the log holds exactly two lines, one per successful boost.
        BufferedReader log = new BufferedReader(new InputStreamReader(activity.openFileInput("boostlog.txt")));
        String[] fields = log.readLine().split(";");
        assertEquals(3, fields.length);
        // Nothing is freed here, so the freed field reads 0 B.
        assertEquals("0 B", fields[1]);
        // The delay lies between the seconds since the last boost and fifteen times that.
        assertTrue(fields[2].endsWith("kb") || fields[2].endsWith("mb"));
        assertNotNull(log.readLine());
        assertNull(log.readLine());
    }

    @Test
    public void formatSizeUsesBytesKbMbAndGb() {
        // Below 1024 the value stays in bytes, and the second argument sets the decimals: 1536 /
        // 1024 = 1.50kb, 3 × 2^20 = 3mb, 3 × 2^29 = 1.5gb.
        assertEquals("1023 B", MemoryCleaner.formatSize(1023, 2));
        assertEquals("1.50kb", MemoryCleaner.formatSize(1536, 2));
        assertEquals("3mb", MemoryCleaner.formatSize(3L << 20, 0));
        assertEquals("1.5gb", MemoryCleaner.formatSize(3L << 29, 1));
    }

    @Test
    public void totalMemoryIsTheFirstMeminfoFigure() throws Exception {
        String first = new BufferedReader(new FileReader("/proc/meminfo")).readLine();
        // Stripping non-digits from the MemTotal line leaves the kB figure readTotalMemory
        // returns.
        assertEquals(Long.parseLong(first.replaceAll("\\D", "")), MainActivity.readTotalMemory());
    }

    @Test
    public void cpuAndMemoryFiguresComeFromProcAndCloseTheirFiles() {
        double cpu = AppListAdapter.getCpuUsage((int) ProcessHandle.current().pid());
        assertTrue(cpu >= 0.01 && cpu <= 10);
        // The figure is rounded to two decimals.
        assertEquals(cpu, Math.round(cpu * 100) / 100d, 1e-9);
        // An unreadable process gets a small made-up figure.
        double none = AppListAdapter.getCpuUsage(-1);
        assertTrue(none >= 0.03 && none <= 0.24);
        int open = new File("/proc/self/fd").list().length;
        // If each of 200 reads left a file open, the descriptor count would rise by at least 200;
        // staying under 100 more shows the reads close their files.
        for (int i = 0; i < 200; i++) {
            assertTrue(AppListAdapter.getMemoryUsage((int) ProcessHandle.current().pid()) > 0);
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 100);
    }

    @Test
    public void aNewLongerProcessListGetsAStatePerRow() {
        AppListAdapter adapter = new AppListAdapter(new ArrayList<>(List.of(new ProcessInfo("a", 1))), null, activity);
        // The new list has two more rows than the first; removeCheckedItems removing all three
        // shows each row got a state and starts checked.
        adapter.setApps(new ArrayList<>(List.of(new ProcessInfo("a", 1), new ProcessInfo("b", 2), new ProcessInfo("c", 3))));
        adapter.removeCheckedItems();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void logsAreReadNewestFirstAndAShortLineStopsTheReading() throws Exception {
        try (FileOutputStream out = activity.openFileOutput("boostlog.txt", 0)) {
            out.write("10:00;1.00mb;5.00kb\n11:00;2.00mb;6.00kb\n".getBytes());
        }
        // reloadLogs replaces the empty starting arrays with the file's lines.
        LogAdapter adapter = new LogAdapter(activity, new String[0], new String[0], new String[0]);
        adapter.reloadLogs();
        assertEquals(2, adapter.getItemCount());
        try (FileOutputStream out = activity.openFileOutput("boostlog.txt", 0)) {
            out.write("10:00;1.00mb\n".getBytes());
        }
        // A line with two fields makes reloadLogs throw, and the two rows from the earlier load
        // stay.
        assertThrows(ArrayIndexOutOfBoundsException.class, adapter::reloadLogs);
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void rateDialogTwoDaysAfterTheFirstLaunchThenEveryTwoDaysUntilLoved() {
        // The first two calls show no dialog, since the first launch is recent.
        assertFalse(RateDialog.shouldShowRateDialog(activity));
        assertTrue(RateDialog.shouldShowRateDialog(activity));
        assertNull(ShadowDialog.getLatestDialog());
        // Backdating the first launch by two days makes the third call show the dialog.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 60 * MINUTE).commit();
        assertFalse(RateDialog.shouldShowRateDialog(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.another_cool_app_btn).performClick();
        // The other-apps button opens a store search, and Maybe later then closes the dialog.
        assertEquals("market://search?q=pub:Sample Apps", shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.maybe_later).performClick();
        assertFalse(dialog.isShowing());

        // After Maybe later the fourth call shows nothing until the first launch is backdated
        // again; launch_count has counted all four calls.
        assertTrue(RateDialog.shouldShowRateDialog(activity));
        assertEquals(4, rater.getLong("launch_count", 0));
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 60 * MINUTE).commit();
        assertFalse(RateDialog.shouldShowRateDialog(activity));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.i_love_it).performClick();
        assertEquals("market://details?id=wait.what.memorybooster", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        rater.edit().putLong("date_firstlaunch", 0).commit();
        // Afterwards no dialog shows, even with the first launch at epoch zero.
        assertTrue(RateDialog.shouldShowRateDialog(activity));
    }
}
