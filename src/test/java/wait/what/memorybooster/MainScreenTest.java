/*
 * Exercises MainActivity end to end by clicking its toolbar, tabs, buttons, drawer items and Back.
 * Each test then checks views, toasts, dialogs, preferences, the boost log file, notifications and
 * alarms. setUp fakes 25 % available memory before building the activity, so the first reading is
 * known. Polling, dialogs and the drawer animation run as posted work, so the page, navigate and
 * settle helpers advance the main looper and a test can act and then assert at once. Tests needing
 * other starting data write it first and build a fresh activity.
 */
package wait.what.memorybooster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import helper.decor.PromotedApp;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, reached as a user reaches them: tabs, buttons, drawer and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * readTotalMemory gives the first /proc/meminfo figure, which Linux reports in kB; times 1024
     * it is bytes, the unit of MemoryInfo.availMem, so TOTAL / 2 reads as 50 %.
     */
    private static final long TOTAL = MainActivity.readTotalMemory() * 1024;
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before setup so the activity's first memory reading is 25 %.
        setAvailable(TOTAL / 4);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs the work the activity posted while starting.
        idle(0);
    }

    private void setAvailable(long bytes) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = bytes;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /**
     * Moves the main looper clock forward by millis and runs every task due by then; 0 runs only
     * what is already due.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * performIdentifierAction fires the drawer menu item as a tap would, reaching the activity's
     * navigation handler.
     */
    private void navigate(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle(0);
    }

    /**
     * Returns the pager itself, which keeps all three pages as children, so a lookup on it
     * searches every page, not just the selected one.
     */
    private View page(int position) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(position);
        idle(0);
        return main.findViewById(R.id.pager);
    }

    /** Runs the drawer's animation frames, which Robolectric does not draw. */
    private static void settle(DrawerLayout drawer) {
        // 60 frames of 16 ms is about one second of looper time; computeScroll steps the drawer's
        // settle animation once per frame.
        for (int i = 0; i < 60; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    /**
     * Finds the alarm whose PendingIntent targets the given service class, or null when none is
     * scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> service) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String prefs() {
        // A map's toString lists entries as key=value, so tests look for substrings such as
        // doubleClick=true.
        return app.getSharedPreferences(MainActivity.PREFS_NAME, 0).getAll().toString();
    }

    private void writeLog(String text) throws Exception {
        // Mode 0 is MODE_PRIVATE, which replaces the whole file; each line has three
        // semicolon-separated fields, and the logs list shows the second as the freed amount.
        try (FileOutputStream out = app.openFileOutput("boostlog.txt", 0)) {
            out.write(text.getBytes());
        }
    }

    @Test
    public void toolbarTabsSwipeAndDrawer() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Menu", toolbar.getTitle().toString());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("MEMORY PROCESSES LOGS", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        page(2);
        assertEquals(2, tabs.getSelectedTabPosition());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The toolbar's child at index 1 is used as the navigation button; it toggles the drawer
        // here and acts as back on the settings page.
        View navButton = toolbar.getChildAt(1);
        navButton.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        navButton.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));

        navigate(R.id.settings);
        assertEquals("Settings", toolbar.getTitle().toString());
        assertNotNull(main.findViewById(R.id.doubleClickSwitch));
        // Settings replaces the tab screen, so the tabs stay hidden until back is pressed.
        assertFalse(tabs.isShown());
        toolbar.getChildAt(1).performClick();
        idle(0);
        assertEquals("Menu", toolbar.getTitle().toString());
        assertNull(main.findViewById(R.id.doubleClickSwitch));
        assertTrue(tabs.isShown());
        // Back from settings restores all three pages and the memory figures.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getChildCount());
        assertTrue(main.findViewById(R.id.percentageMemView).isShown());
    }

    @Test
    public void memoryTabShowsFreeUsedAndPercentage() {
        setAvailable(TOTAL / 2);
        // 200 ms of looper time is enough for the screen to poll again and show the new figure.
        idle(200);
        assertEquals("50%", text(main.getWindow().getDecorView(), R.id.percentageMemView));
        // Free is the available amount and used is the rest, both formatted with 0 decimals.
        assertEquals(MemoryCleaner.formatSize(TOTAL / 2, 0), text(main.getWindow().getDecorView(), R.id.fMemView));
        assertEquals(MemoryCleaner.formatSize(TOTAL - TOTAL / 2, 0), text(main.getWindow().getDecorView(), R.id.usedMemView));
        // Paused, the screen stops polling.
        controller.pause();
        setAvailable(TOTAL / 4);
        // A full second passes with 25 % available, yet the figure stays at 50 %.
        idle(1000);
        assertEquals("50%", text(main.getWindow().getDecorView(), R.id.percentageMemView));
    }

    @Test
    public void boostAndMemoryFiguresWorkAfterTheActivityIsRecreated() {
        // recreate destroys and rebuilds the activity, so this checks that the polling and the
        // boost button work on the new instance.
        controller.recreate();
        main = controller.get();
        setAvailable(TOTAL / 2);
        idle(200);
        assertEquals("50%", text(main.getWindow().getDecorView(), R.id.percentageMemView));
        main.findViewById(R.id.boostBtn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void customFontIsAppliedToTheMemoryFigures() {
        Typeface font = ((TextView) main.findViewById(R.id.percentageMemView)).getTypeface();
        assertNotNull(font);
        // Any typeface other than the platform default shows the custom font was set.
        assertNotSame(Typeface.DEFAULT, font);
    }

    @Test
    public void boostKillsLogsAndShowsTheResult() throws Exception {
        main.findViewById(R.id.boostBtn).performClick();
        // The click updates the status notification and appends to the log file before the result
        // appears.
        assertNotNull(shadowOf(notifications()).getNotification(710927));
        assertEquals(1, app.openFileInput("boostlog.txt").available() > 0 ? 1 : 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Each round lets 20 ms of real time and 500 ms of looper time pass, for at most 100
        // rounds, stopping once another dialog has replaced the progress one.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == progress; i++) {
            Thread.sleep(20);
            idle(500);
        }
        assertFalse(progress.isShowing());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Cache Recovered", text(result.getWindow().getDecorView(), R.id.fmView));
        // killedProcessCount is a static field on MemoryCleaner, read here to match the dialog.
        assertEquals("" + MemoryCleaner.killedProcessCount, text(result.getWindow().getDecorView(), R.id.killedCntView));
        // The logs tab now holds one entry, the line this boost wrote.
        assertEquals(1, ((RecyclerView) page(2).findViewById(R.id.list)).getAdapter().getItemCount());

        result.findViewById(R.id.okButton).performClick();
        assertFalse(result.isShowing());
        // Each RateDialog.shouldShowRateDialog call adds one to launch_count, so 2 means it has
        // run twice by the time OK is handled.
        assertEquals(2, app.getSharedPreferences("apprater", 0).getLong("launch_count", 0));

        // A second boost within the cooldown only says so.
        main.findViewById(R.id.boostBtn).performClick();
        assertEquals("Memory usage is at good stage, please boost later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoAndNoticesTogglesAreSavedAndSchedule() {
        Button auto = main.findViewById(R.id.autoBtn);
        // Clears the services started during setup so the next started service is the one this
        // click starts.
        shadowOf(app).clearStartedServices();
        auto.performClick();
        // Auto boost starts switched on, so the first click turns it off and the button takes the
        // off color.
        assertEquals("Auto boost in the background is now disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getColor(R.color.text), auto.getCurrentTextColor());
        assertEquals(MemoryBoosterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Even as auto boost is turned off, the service is started and a two-hour repeating alarm
        // is scheduled.
        assertEquals(AlarmManager.INTERVAL_HOUR * 2, alarms().peekNextScheduledAlarm().interval);

        main.findViewById(R.id.noticesBtn).performClick();
        assertEquals("Notifications are now disabled", ShadowToast.getTextOfLatestToast());
        // Turning notices off stops the booster service.
        assertEquals(MemoryBoosterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A new memory tab shows the saved states.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        // The new activity reads both states back from the saved preferences.
        assertEquals(app.getColor(R.color.text), ((Button) again.findViewById(R.id.autoBtn)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.text), ((Button) again.findViewById(R.id.noticesBtn)).getCurrentTextColor());
    }

    @Test
    public void processesTabListsAndTogglesRows() throws Exception {
        // This test's own process is listed; the device has an app installed under its name.
        String name = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/proc/self/cmdline"))).split("\0")[0];
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = "Test runner";
        // Installing a package under the process name lets the row resolve a label and an icon.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(name, new android.graphics.drawable.ColorDrawable(0xFF00FF00));
        // A new activity is built so the process list is read after the package exists.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The processes page's RecyclerView has no id, so it is reached as the pager's second
        // child.
        RecyclerView list = (RecyclerView) ((ViewPager) page(1)).getChildAt(1);
        AppListAdapter.AppViewHolder holder = null;
        // Rows exist only once laid out, so each position is scrolled to and idled until the row
        // for this process's pid is found.
        for (int i = 0; i < list.getAdapter().getItemCount() && (holder == null || holder.appInfo.pid != ProcessHandle.current().pid()); i++) {
            list.scrollToPosition(i);
            idle(0);
            holder = (AppListAdapter.AppViewHolder) list.findViewHolderForAdapterPosition(i);
        }
        assertEquals(ProcessHandle.current().pid(), holder.appInfo.pid);
        assertEquals("Test runner", holder.appNameView.getText().toString());
        assertTrue(holder.cpuView.getText().toString().endsWith("%"));
        assertTrue(holder.memTextView.getText().toString().endsWith("b"));
        assertNotNull(holder.iconView.getDrawable());
        int position = holder.getAdapterPosition();
        // Rows start checked; tapping the row unchecks both the box and the adapter's stored
        // state, with a 30 ms vibration.
        assertTrue(holder.checkBox.isChecked());
        holder.itemView.performClick();
        assertFalse(holder.checkBox.isChecked());
        assertFalse(((AppListAdapter) list.getAdapter()).getItemState(position).getChecked());
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // A row bound again keeps its choice.
        list.getAdapter().notifyItemChanged(position);
        idle(20);
        holder = (AppListAdapter.AppViewHolder) list.findViewHolderForAdapterPosition(position);
        assertFalse(holder.checkBox.isChecked());
        assertFalse(((AppListAdapter) list.getAdapter()).getItemState(position).getChecked());
        // The all-rows handler gets a new, unchecked CheckBox; a click on this row's box
        // afterwards sets its stored state back to checked.
        main.onAllCBClick(new android.widget.CheckBox(main));
        holder.checkBox.performClick();
        assertTrue(((AppListAdapter) list.getAdapter()).getItemState(position).getChecked());
    }

    @Test
    public void logsTabListsNewestFirstAndClears() throws Exception {
        // Two log lines, the older one first in the file.
        writeLog("10:00 1/1/26;1.00mb;5.00kb\n11:00 1/1/26;2.00mb;6.00kb\n");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Built after the file is written so the logs tab loads both lines.
        View logs = page(2);
        assertEquals("2", text(logs, R.id.logCountView));
        RecyclerView list = logs.findViewById(R.id.list);
        // Measuring and laying out by hand creates the list's child views, which the assertions
        // read.
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        // The first row shows the 11:00 line, so the last line in the file is listed first.
        assertEquals("2.00mb", text(list.getChildAt(0), R.id.memFreeView));
        logs.findViewById(R.id.clearButton).performClick();
        assertEquals("0", text(logs, R.id.logCountView));
        assertEquals(0, app.openFileInput("boostlog.txt").available());
        writeLog("12:00 1/1/26;3.00mb;7.00kb\n");
        // The clear handler accepts a null view and empties the file, including a line written
        // after the last load.
        main.onClearBtnClick(null);
        assertEquals(0, app.openFileInput("boostlog.txt").available());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void settingsSaveTogglesRemindAndRemoveTheIcon() {
        // Posts the status notification first so its removal can be checked.
        main.updateNotification();
        navigate(R.id.settings);
        main.findViewById(R.id.doubleClickLayout).performClick();
        assertTrue(prefs().contains("doubleClick=true"));
        main.findViewById(R.id.appReminderLayout).performClick();
        assertTrue(prefs().contains("appReminder=false"));
        // An alarm targeting ReminderService is present after the reminder toggle.
        assertNotNull(alarmFor(ReminderService.class));
        main.findViewById(R.id.notificationLayout).performClick();
        assertTrue(prefs().contains("notificationIcon=false"));
        // Turning the icon off cancels that notification.
        assertNull(shadowOf(notifications()).getNotification(710927));
    }

    @Test
    public void moreAppsListsEachPromotedAppOnce() {
        // Five entries with two distinct titles; the list shows each title once.
        PromotedApp first = new PromotedApp("Notes", null, "Tools");
        main.getDecorHelper().getPromotedApps().add(first);
        main.getDecorHelper().getPromotedApps().add(new PromotedApp("Notes", null, "Tools"));
        main.getDecorHelper().getPromotedApps().add(new PromotedApp("Notes", null, "Tools"));
        main.getDecorHelper().getPromotedApps().add(new PromotedApp("Clock", null, "Tools"));
        main.getDecorHelper().getPromotedApps().add(new PromotedApp("Clock", null, "Tools"));
        navigate(R.id.more_apps);
        assertEquals("More apps", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        ListView list = main.findViewById(R.id.appsListView);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Tapping the first row counts a click on the first stored entry, whose title matches the
        // row.
        row.performClick();
        PromotedApp shown = main.getDecorHelper().getPromotedApps().get(0);
        assertEquals(1, shown.clicks);
        assertEquals(text(row, R.id.appTitle), shown.getTitle());
    }

    @Test
    public void shareAndRateOpenTheirIntents() {
        navigate(R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=wait.what.memorybooster"));
        navigate(R.id.rate_us);
        // Rate us opens the store details page for the app's package.
        assertEquals("market://details?id=wait.what.memorybooster", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesDrawerLeavesPagesAndNeedsTwoPressesWithDoubleBack() {
        // With the rate dialog out of the way, a press that closes the drawer does nothing else.
        app.getSharedPreferences("apprater", 0).edit().putBoolean("dontshowagain", true).commit();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation so the drawer is open at once.
        drawer.openDrawer(android.view.Gravity.START, false);
        idle(0);
        main.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        assertFalse(main.isFinishing());
        navigate(R.id.more_apps);
        settle(drawer);
        // Back on More apps returns to the tab screen rather than exiting.
        main.onBackPressed();
        idle(0);
        assertNull(main.findViewById(R.id.appsListView));
        assertNotNull(main.findViewById(R.id.pager));
        assertTrue(main.findViewById(R.id.tabs).isShown());

        // The first press on the tabs only warns.
        app.getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putBoolean("doubleClick", true).commit();
        main.onBackPressed();
        assertEquals("Press back button twice to exit Memory Booster.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWithDoubleBackOffExitsAtOnceUnlessTheRateDialogShows() {
        // A first launch two days back makes the rate dialog due, so the first Back shows it
        // instead of exiting; double-back is off by default here.
        app.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        main.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.i_love_it));
        assertFalse(main.isFinishing());
        // With the dialog shown, the next Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
