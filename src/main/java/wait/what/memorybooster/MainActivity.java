/*
 * Runs a drawer-and-tabs screen that shows live memory figures, runs a boost the user asks for,
 * and keeps a background alarm for MemoryBoosterService in line with two saved switches. onCreate
 * adds a TabsFragment whose pager comes back through attachPager; setupViewPager builds a
 * three-page adapter that stores each page fragment in a field, and the refresh, boost and log
 * code reach the pages through those fields. A Handler loop polls memory every 200 ms, and
 * refreshEnabled decides whether the home page is updated: a boost turns it off and CleanTask
 * turns it back on. The autoChecked and noticesChecked flags come from SharedPreferences, are
 * saved on each toggle, and scheduleBoostAlarm reapplies them on toggles, resume, pause and
 * destroy. Drawer items put back-stacked pages in place of the tabs and clear atHomeScreen, and
 * back returns to a fresh TabsFragment.
 */
package wait.what.memorybooster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import helper.decor.DecorHelper;
import lib.android.system.processes.Processes;
import lib.android.system.processes.models.ProcessInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        MemoryStatusFragment.BoostListener,
        SettingsFragment.SettingsListener, AppsFragment.AppsFragmentListener,
        TaskListFragment.OnListFragmentInteractionListener, LogsFragment.LogsFragmentListener,
        TabsFragment.PagerListener
        {

    /**
     * Set by SectionsPagerAdapter when the pager creates or restores each page; null until then.
     */
    protected MemoryStatusFragment homeFragment = null;
    protected PlaceholderFragment logFragment = null;
    protected ListFragment appListFragment  = null;
    protected TaskListFragment processFragment  = null;
    protected LogsFragment cacheFragment  = null;

    /**
     * Both default to true when nothing is saved; the service keeps running while either is true.
     */
    protected boolean autoChecked, noticesChecked;
    /**
     * When the rate check returns false, a back press on the tabs does not exit.
     */
    protected Boolean adShown;
    public static String PREFS_NAME = "MemoryBooster";
    protected SharedPreferences prefs;

    protected int lastPercent = 0;

    protected Vibrator vibrator = null;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    private Toolbar toolbar;

    /**
     * lastBackPressTime uses System.currentTimeMillis for the double-press check; totalMemory is
     * in bytes, set once in onCreate.
     */
    protected long lastBackPressTime = 0, totalMemory;
    /**
     * While false, refreshMemoryInfo still reads memory but leaves the home page alone.
     */
    protected Boolean refreshEnabled = true;

    /**
     * onResume swaps in a new handler and runnable, so removals must use the current pair.
     */
    protected Handler handler;
    protected Runnable refreshRunnable = null;

    private DecorHelper decorHelper = null;

    SectionsPagerAdapter sectionsAdapter;

    private TabLayout tabLayout;
    private Runnable pendingRunnable = null;
    private SettingsFragment settingsFragment = null;
    /**
     * Cleared when the drawer opens Apps or Settings; onBackPressed uses it to choose between
     * returning to the tabs and exiting.
     */
    private boolean atHomeScreen = true;

    private NavigationView navigationView;
    private TabsFragment mainFragment = null;

            @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This code hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // DecorHelper is handed each lifecycle call this activity receives below, so those calls
        // must stay paired.
        decorHelper = new DecorHelper(this, (ViewGroup) getWindow()
                .getDecorView(), true);

        setContentView(R.layout.activity_main);

                // Built every time, but only added on first launch; after recreation the fragment
                // manager restores the earlier one and this instance is never attached.
                mainFragment = new TabsFragment();

                if (savedInstanceState==null) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.mainContent, mainFragment);
                    ft.commit();
                }

                toolbar = findViewById(R.id.toolbar);
                toolbar.setTitle(R.string.menu);
                setSupportActionBar(toolbar);

                getSupportActionBar().setHomeButtonEnabled(true);

                drawerLayout = findViewById(R.id.drawer_layout);

                if (toolbar != null) {
                    // The toggle draws the drawer icon on the toolbar and follows the drawer's
                    // slide; syncState matches the icon to the drawer's present state.
                    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                            R.string.drawer_open, R.string.drawer_close);
                    drawerToggle.syncState();
                    drawerLayout.addDrawerListener(drawerToggle);
                }

                // Switches the toolbar's navigation button between up and drawer behaviour as
                // pages enter or leave the back stack.
                getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FragmentManager fragmentManager = getSupportFragmentManager();
                                    // popBackStack only queues the pop, so the count stays fixed
                                    // during the loop and one pop is queued per entry.
                                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                                        fragmentManager.popBackStack();
                                    }
                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    // The tabs return as a new TabsFragment rather than the popped
                                    // one.
                                    ft.replace(R.id.mainContent, new TabsFragment());
                                    ft.commit();

                                    toolbar.setTitle(R.string.menu);
                                    drawerToggle.setDrawerIndicatorEnabled(true);

                                }
                            });
                        } else {
                            // Nothing is stacked, so the button toggles the drawer again.
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            drawerToggle.syncState();


                            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                                        drawerLayout.closeDrawer(GravityCompat.START);
                                    } else {
                                        drawerLayout.openDrawer(GravityCompat.START);
                                    }
                                }
                            });
                        }
                    }
                });


        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // readTotalMemory gives kB, so the byte total is 1024 times it: 3,900,000 kB becomes
        // 3,993,600,000 bytes, and the 1000 fallback becomes 1,024,000.
        totalMemory = 1024L * readTotalMemory();
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        prefs = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        autoChecked = prefs.getBoolean("autoChecked",true);
        noticesChecked = prefs.getBoolean("noticesChecked",true);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("totalMemory", totalMemory);
        // commit writes synchronously, so the value is stored before onCreate goes on.
        editor.commit();
        adShown = RateDialog.shouldShowRateDialog(this);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the status notification that updateNotification posts under the same id.
        mNotificationManager.cancel(710927);

        // Created on the main thread, so the poll runnable runs there and may touch views.
        handler = new Handler();
        // Re-posts itself every 200 ms until onResume replaces it.
        refreshRunnable = new Runnable() {
            public void run() {
                refreshMemoryInfo();
                handler.postDelayed(this, 200);
            }
        };
        handler.postDelayed( refreshRunnable, 200);
        decorHelper.onCreate();
    }

    /**
     * With either flag on, it starts the service right away with both flags and the byte total as
     * extras, then sets a repeating wakeup alarm that first fires two hours later; with both off
     * it stops the service.
     */
    private void scheduleBoostAlarm() {
        if (autoChecked || noticesChecked) {
            Intent mpsIntent = new Intent(this, MemoryBoosterService.class);
            mpsIntent.putExtra("autoChecked", autoChecked);
            mpsIntent.putExtra("noticesChecked", noticesChecked);
            mpsIntent.putExtra("totalMemory",totalMemory);
            startService(mpsIntent);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Extras don't count in matching, so this is the same alarm the receiver cancels; with
            // flags 0 an existing PendingIntent keeps the extras it was first made with.
            PendingIntent pi = PendingIntent.getService(this, 0, mpsIntent, 0);
            alarmManager.cancel(pi);
            // 2 × 3,600,000 = 7,200,000 ms, the same period BoostBroadcastReceiver uses.
            long interval =  AlarmManager.INTERVAL_HOUR * 2;
            long firstExecution = SystemClock.elapsedRealtime() + interval;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstExecution, interval, pi);

        } else {
            stopService(new Intent(this, MemoryBoosterService.class));
        }
    }

    /**
     * Opens the store page through the market: scheme; with no app to handle it, startActivity
     * throws ActivityNotFoundException.
     */
    private void rateApp(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + this.getPackageName()));
       startActivity(i);
    }
    /**
     * Sends the store link as plain text through a chooser, so the user picks the target app.
     */
    private void shareApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String msg = "Hey check out this cool app: \n" + "https://play.google.com/store/apps/details?id=" + this.getPackageName();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "New cool app");
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
   }

    /**
     * Reads only the first line of /proc/meminfo, the MemTotal line, and takes the last
     * space-separated token before " kB": "MemTotal:        3900000 kB" gives 3900000. It returns
     * kB, or 1000 after an IOException; parse errors are not caught.
     */
    public static synchronized long readTotalMemory() {

        long totalMem = 1000L;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();

            String[] parts = load.split(" kB")[0].split(" ");
            totalMem = Integer.parseInt(parts[parts.length - 1]);
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return totalMem;
    }

    private void startCleanTask() {
        new CleanTask().execute();
    }

    /**
     * Refresh is paused first so the figures hold still during the boost. If
     * MemoryCleaner.boostMemory returns true, the process list and log page are reloaded and
     * CleanTask runs, which turns refresh back on; otherwise a toast is shown and refresh resumes
     * at once.
     */
    @Override
    public void onBoostRequested() {
        vibrator.vibrate(30);
        refreshEnabled = false;
        // Posts or clears the status notification from the saved boosted and notificationIcon
        // preferences, read before the boost runs.
        updateNotification();
        if (MemoryCleaner.boostMemory(this, true)) {
            // Needs the pager to have created the process page already, since processFragment is
            // used without a check.
            AppListAdapter procAdapter = processFragment.getAdapter();
            List<ProcessInfo> procs = Processes.getRunningProcesses();
            String ownPkg = getPackageName();

            // keep this app out of the process list
            try {
                // Stepping i back after a removal keeps the element that shifts into slot i from
                // being skipped: own entries at 2 and 3 are both removed.
                for (int i = 0; i < procs.size(); i++) {
                    if (ownPkg.equals(procs.get(i).getPackageName()))  {
                        procs.remove(i);
                        i--;
                    }
                }
            } catch (Exception e) {}

            // The logs page may not exist yet, hence the checks before the boost log is reloaded.
            if (cacheFragment != null) {
                LogAdapter logAdapter = cacheFragment.getLogAdapter();
                if (logAdapter != null) {
                    logAdapter.reloadLogs();
                }
            }
            if (procAdapter != null) {
                procAdapter.setApps(procs);
            }

            startCleanTask();
        } else {
            Toast.makeText(this,"Memory usage is at good stage, please boost later.",Toast.LENGTH_SHORT).show();
            refreshEnabled = true;
        }
    }

    /**
     * Click handler for the auto-boost button. It flips and saves the flag, reapplies the alarm
     * and service, and shows the new state with a filled or hollow circle.
     */
    public void onAutoBtnClick(View v) {
        vibrator.vibrate(30);
        autoChecked = !autoChecked;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("autoChecked", autoChecked);
        editor.commit();
        scheduleBoostAlarm();
        if (autoChecked) {
            Toast.makeText(this, "Auto boost in the background is now enabled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Auto boost in the background is now disabled", Toast.LENGTH_SHORT).show();
        }
        // The clicked view must be a Button, or the cast throws ClassCastException.
        Button btn = (Button) v;
        btn.setBackgroundResource(autoChecked ? R.drawable.small_circle_filled : R.drawable.small_circle_not_filled);
        btn.setTextColor(autoChecked ? getResources().getColor(R.color.third) : getResources().getColor(R.color.text));
    }

            /**
             * An open drawer is only closed. Away from the tabs, the press returns to a new
             * TabsFragment; on the tabs, it may exit the activity.
             */
            @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        if (!atHomeScreen) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
                    // The pop and the replace are both queued and run in that order, so the new
                    // tabs end up as the content.
                    fragmentManager.popBackStack();
                    ft.replace(R.id.mainContent, new TabsFragment());
                    ft.commit();
                    toolbar.setTitle(R.string.menu);
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    atHomeScreen = true;
            return;
        } else {

            // When the rate check is false, the press does nothing, but lastBackPressTime is still
            // updated.
            adShown = RateDialog.shouldShowRateDialog(this);
            if (adShown) {
                long currentTime = System.currentTimeMillis();
                long delta = currentTime - lastBackPressTime;

                // Exit needs doubleClick on and two presses less than 5 seconds apart: presses at
                // 0 s and 3 s exit, while presses at 0 s and 6 s show the toast again. The first
                // press always shows the toast, since lastBackPressTime starts at 0. With
                // doubleClick off, every press exits.
                if (prefs.getBoolean("doubleClick", false) && delta >= 5000) {
                    Toast.makeText(this, "Press back button twice to exit Memory Booster.", Toast.LENGTH_SHORT).show();
                } else {
                    super.onBackPressed();
                }
            }
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Reopening the file in MODE_PRIVATE truncates it, which empties the boost log. cacheFragment
     * and its adapter are used without checks, so the logs page must exist.
     */
    public void onClearBtnClick(View v) {
        vibrator.vibrate(30);
        try {
            FileOutputStream fout= openFileOutput("boostlog.txt", MODE_PRIVATE);

            OutputStreamWriter osw = new OutputStreamWriter(fout);
            osw.write("");
            osw.flush();
            osw.close();
            LogAdapter logAdapter = cacheFragment.getLogAdapter();
            logAdapter.reloadLogs();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onAllCBClick(View v) {
        vibrator.vibrate(30);
        // Only refreshes the drawable state of the process page's root view; that page must
        // already exist.
        View vi = processFragment.getView();
        vi.refreshDrawableState();
    }

    public void onBoostBtnClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            default:

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same steps as onAutoBtnClick for the notification switch. The service is started with both
     * flags, so this switch alone keeps it running.
     */
    public void onNoticesBtnClick(View v) {
        vibrator.vibrate(30);
        noticesChecked = !noticesChecked;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("noticesChecked", noticesChecked);
        editor.commit();
        scheduleBoostAlarm();

        if (noticesChecked) {
            Toast.makeText(this, "Notifications are now enabled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Notifications are now disabled", Toast.LENGTH_SHORT).show();
        }

        Button btn = (Button) v;
        btn.setBackgroundResource(noticesChecked ?  R.drawable.small_circle_filled : R.drawable.small_circle_not_filled);
        btn.setTextColor(noticesChecked ? getResources().getColor(R.color.third) : getResources().getColor(R.color.text));
    }

            @Override
    protected void onPause() {
        if (handler != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        scheduleBoostAlarm();

        handler.removeCallbacks(refreshRunnable);
        super.onPause();
        decorHelper.onPause();
    }

            @Override
    protected void onStop() {
        decorHelper.onStop();
        super.onStop();
    }

            @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        decorHelper.onPostCreate();
    }
            @Override
    protected void onDestroy() {
        // Reapplies the alarm so it stays set after the activity is gone.
        scheduleBoostAlarm();

        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
        decorHelper.onDestroy();
    }

    /**
     * Posts the ongoing status notification under id 710927, the id onCreate cancels, only when
     * the boosted and notificationIcon preferences are both true (each defaults to true);
     * otherwise it clears it. A tap brings up SplashActivity with CLEAR_TOP and SINGLE_TOP, so an
     * existing instance at the top is reused.
     */
    public void updateNotification() {
        Intent mpsIntent = new Intent(this, SplashActivity.class);
        mpsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The PendingIntent to launch our activity if the user selects this notification

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mpsIntent, 0);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        boolean boosted = prefs.getBoolean("boosted", true);
        NotificationChannel channel;
        if (boosted && prefs.getBoolean("notificationIcon", true)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setAutoCancel(false);
            builder.setContentTitle("Memory Booster");
            builder.setContentText("enabled");
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setOngoing(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            // Create a notification without sound
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8 a notification needs a channel; creating an id that already
                // exists again only updates its name.
                String channelId = getApplicationContext().getPackageName() + "-channel";
                String channelName = getApplicationContext().getPackageName();

                // Channels at IMPORTANCE_LOW make no sound.
                int importance = NotificationManager.IMPORTANCE_LOW;
                Log.v("Notification", "ORED in");
                channel = new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(channel);
                channel.setSound(null, null);
                builder.setChannelId(channelId);
            }

            // The status-bar icon and accent colour are used from Lollipop on; older versions use
            // the launcher icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.status_bar_icon);
                builder.setColor(getResources().getColor(R.color.primary));
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher);
            }

            // Send the notification to the system.
            notificationManager.notify(710927, builder.build());
        } else {
            notificationManager.cancel(710927);
        }
    }

    /**
     * Sets a one-shot wakeup alarm at the present wall-clock time, so ReminderService starts
     * almost at once.
     */
    public void scheduleAlarm() {
        // Construct an intent that will start the ReminderService
        Intent intent = new Intent(MainActivity.this, ReminderService.class);
// Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getService(this, 0,
                intent, 0);

        // One-shot alarm that fires right away
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);

    }

            public DecorHelper getDecorHelper() {
        return decorHelper;
    }

    /**
     * Fills the summary dialog from the static results MemoryCleaner keeps from its last boost;
     * the OK button reruns the rate check before closing.
     */
    public void showCleanedDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.task_kill_dialog);

        TextView typeView = dialog.findViewById(R.id.fmView);
        String caption =   "Cache Recovered";
        typeView.setText(caption);
        Time t = new Time(Time.getCurrentTimezone());
        t.setToNow();
        TextView boostView = dialog.findViewById(R.id.boostTimeView);
        boostView.setText("" + t.hour + ":" + t.minute);
        TextView freeTimeView = dialog.findViewById(R.id.fMemView);
        freeTimeView.setText(MemoryCleaner.formatSize(MemoryCleaner.lastDelaySeconds, 0));
        TextView freeView = dialog.findViewById(R.id.memFreedView);
        freeView.setText(MemoryCleaner.formatSize(MemoryCleaner.lastFreedBytes,0));
        TextView cntView = dialog.findViewById(R.id.killedCntView);
        cntView.setText("" + MemoryCleaner.killedProcessCount);

        Button dialogButton = dialog.findViewById(R.id.okButton);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adShown = RateDialog.shouldShowRateDialog(MainActivity.this);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onListFragmentInteraction(ProcessInfo item) {

    }

    /**
     * Runs every 200 ms from the poll loop, and also on resume and when page 0 is created. percent
     * is the share of memory that is free: 1,500,000,000 of 3,993,600,000 bytes gives 37.56, cut
     * to 37. The home page is updated only when refresh is on, the reading differs from
     * lastPercent and the page exists.
     */
    protected void refreshMemoryInfo() {

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        long availMem = memoryInfo.availMem;
        int percent = (int) ((float) availMem / totalMemory * 100);
        if (refreshEnabled && percent != lastPercent && homeFragment != null) {
            String strVal = "" + percent + "%";

            homeFragment.setFreeMemText(MemoryCleaner.formatSize(availMem,0));
            homeFragment.setUsedMemText(MemoryCleaner.formatSize(totalMemory - memoryInfo.availMem,0) );
            homeFragment.setPercentageText(strVal);

        }
    }

    /**
     * Shows a progress dialog through a fixed 4.5-second timeline of 2 s, 1 s and 1.5 s, then the
     * summary. The sleeps run on a background thread; the message changes and the refreshEnabled
     * reset run on the UI thread through onProgressUpdate.
     */
    private class CleanTask extends AsyncTask<Void, Integer, Integer> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MainActivity.this, "", "Collecting system garbage...", true);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // 1 and 2 match the two publishProgress calls; any other value leaves the message as
            // it is.
            switch (values[0]) {
                case 1:
                    progressDialog.setMessage("Killing processes...");
                    break;
                case 2:
                    refreshEnabled = true;
                    progressDialog.setMessage("Cleaning cache...");
                    break;

            }
        }


        @Override
        protected void onPostExecute(Integer result) {
            progressDialog.dismiss();
            // The summary reads MemoryCleaner's figures at this point, after the wait.
            showCleanedDialog();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            SystemClock.sleep(2000);
            publishProgress(1);
            SystemClock.sleep(1000);
            publishProgress(2);
            SystemClock.sleep(1500);
            return 1;
        }
    }

    @Override
    public void showTitle(String pkg, String label) {

    }

            @Override
    public void updateTitles(String pkg, String label) {

    }

            /**
             * Called through TabsFragment.PagerListener; each call builds a new adapter, so the
             * page fields point at that pager's pages.
             */
            @Override
    public void attachPager(ViewPager mViewPager) {
        setupViewPager(mViewPager);
    }

            /**
             * Closes the drawer, then acts on the item. Apps and Settings put a back-stacked page
             * in place of the tabs and clear atHomeScreen, and share and rate start other
             * activities. Returning true marks the item as selected.
             */
            @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        if (id == R.id.more_apps) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.mainContent, new AppsFragment());
            ft.addToBackStack("MoreApps");
            ft.commit();
            toolbar.setTitle(R.string.more_apps);

            atHomeScreen = false;
        }
        // A separate if rather than else-if; an item has one id, so at most one branch runs.
        if (id == R.id.settings) {
            settingsFragment = new SettingsFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.mainContent, settingsFragment);
            ft.addToBackStack("Settings");
            ft.commit();
            toolbar.setTitle(R.string.settings);
            atHomeScreen = false;
        } else if (id == R.id.share) {
            shareApp();
        } else if (id == R.id.rate_us) {
            rateApp();
        }

        return true;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The pages belong to the TabsFragment holding this pager, so a new one gets its own.
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager().findFragmentById(R.id.mainContent).getChildFragmentManager());
        tabLayout  = findViewById(R.id.tabs);

        viewPager.setAdapter(sectionsAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // With three pages, a limit of 2 or more keeps every page alive, so the fields stay set
        // once created.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(final int i) {
                // Keeps the tab strip's selection in step when the page changes by swipe.
                tabLayout.getTabAt(i).select();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
        });
    }

    /**
     * Three pages: memory status, process list and logs. Each page fragment is also kept in its
     * activity field, so boost and refresh code can reach it.
     */
    public class SectionsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

                @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased in the device locale; positions outside 0 to 2 get null.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_section1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_section2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_section3).toUpperCase(l);
            }
            return null;
        }

                @Override
        public Fragment getItem(int position) {

            // Called only when the manager holds no fragment for this position; the new page is
            // stored in its field so other code can reach it.
            Fragment currFragment = null;
            switch (position) {
                case 0:
                    homeFragment   = new MemoryStatusFragment();
                    currFragment = homeFragment;
                    refreshMemoryInfo();
                    break;
                case 1:
                    processFragment   = new TaskListFragment();
                    currFragment   = processFragment;
                    break;
                case 2:
                    cacheFragment   = new LogsFragment();
                    currFragment = cacheFragment;
                    break;
            }


            return currFragment;
        }

                /**
                 * Pages restored after the activity is recreated skip getItem, so their fields are
                 * set here.
                 */
                @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object page = super.instantiateItem(container, position);
            switch (position) {
                case 0:
                    homeFragment = (MemoryStatusFragment) page;
                    break;
                case 1:
                    processFragment = (TaskListFragment) page;
                    break;
                case 2:
                    cacheFragment = (LogsFragment) page;
                    break;
            }
            return page;
        }

                @Override
        public int getCount() {
            // Must match the three cases handled in getItem and instantiateItem.
            return 3;
        }
    }

            /**
             * Cancels every notification of this app, including the boost status one. The poll
             * loop is rebuilt here, after the one it replaces is removed.
             */
            @Override
    protected void onResume() {
        // Relies on the pager already being attached, since sectionsAdapter is used without a
        // check.
        sectionsAdapter.notifyDataSetChanged();
        refreshMemoryInfo();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        scheduleBoostAlarm();
        // Turns refresh back on in case a boost left it off when the activity was paused.
        refreshEnabled = true;
        // On the first resume this removes the loop onCreate started, so only one loop runs at a
        // time.
        handler.removeCallbacks(refreshRunnable);
        handler = new Handler();
        refreshRunnable = new Runnable() {
            public void run() {
                refreshMemoryInfo();
                handler.postDelayed(this, 200);
            }
        };
        handler.postDelayed( refreshRunnable, 200);

        super.onResume();
        decorHelper.onResume();
    }

}
