package wait.what.memorybooster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher. Records the launch time as "date_lastLaunch", which ReminderService reads, then opens
 * the terms gate.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong("date_lastLaunch", System.currentTimeMillis()).commit();
        startActivity(new Intent(this, TOSActivity.class));
        finish();
    }
}
