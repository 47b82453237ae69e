/*
 * Walks the app's start-up path the way the launcher would. It builds the activity named by the
 * package's launch intent, then builds each activity the previous one started: splash, terms gate,
 * then MainActivity. The terms are checked in the gate's dialog and accepted by a click. The main
 * screen is checked for its three tabs and a percentage figure. Each screen is rendered with
 * native graphics into a 720×1280 bitmap and written out as a PNG.
 */
package wait.what.memorybooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does, follows each activity it opens, and saves a picture of each
 * screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startsFromTheLauncherThroughTheTermsGate() throws Exception {
        // The device reports 40 % of its RAM as available.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = MainActivity.readTotalMemory() * 1024 * 2 / 5;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("wait.what.memorybooster");
        // The splash records the launch time and starts the gate, whose intent is read back below.
        Activity splash = start(launch);

        Activity gate = start(shadowOf(splash).getNextStartedActivity());
        // The gate shows its terms in a dialog, so the view comes from the latest dialog.
        View gateView = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(((TextView) gateView.findViewById(R.id.ppText)).getText().toString().contains("terms"));
        save(gateView, "terms_gate.png");

        gateView.findViewById(R.id.acceptButton).performClick();
        // Accepting starts MainActivity.
        Activity main = start(shadowOf(gate).getNextStartedActivity());
        assertEquals(MainActivity.class, main.getClass());
        // 400 ms of looper time lets the memory figures fill in before the checks and the picture.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        View mainView = main.getWindow().getDecorView();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertTrue(((TextView) main.findViewById(R.id.percentageMemView)).getText().toString().endsWith("%"));
        save(mainView, "main_screen.png");
    }

    /**
     * Class.forName gives a Class<?>, hence the unchecked cast; setup runs create, start and
     * resume, and idling runs what those posted.
     */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        assertNotNull(intent);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void save(View view, String name) throws Exception {
        // Exact specs force a 720×1280 layout whatever size the view asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        // Creates target/screens under the working directory if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
