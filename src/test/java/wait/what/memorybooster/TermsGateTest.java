/*
 * Drives the launch flow under Robolectric: openGate builds the splash screen, checks that it
 * finished and stamped its launch time, then builds the terms screen from the intent the splash
 * started. Each test acts on the terms dialog, taken as the latest dialog shown, then checks the
 * stored flag and the next activity.
 */
package wait.what.memorybooster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher opens the terms gate, which leads to the main screen once accepted. */
@RunWith(RobolectricTestRunner.class)
public class TermsGateTest {
    /**
     * Mode 0 is private mode; the test reads "TOSAccepted" and "date_lastLaunch" straight from
     * this file.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MemoryBooster", 0);

    private TOSActivity openGate() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        // The stamp must be under 60000 ms old, so it was written during this setup.
        assertTrue(System.currentTimeMillis() - prefs.getLong("date_lastLaunch", 0) < 60000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TOSActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TOSActivity.class, next).setup().get();
    }

    @Test
    public void acceptIsStoredAndLeadsStraightToTheMainScreen() {
        TOSActivity gate = openGate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.acceptButton).performClick();
        assertTrue(prefs.getBoolean("TOSAccepted", false));
        assertFalse(dialog.isShowing());
        assertTrue(gate.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());

        // Next launch: no dialog, straight on.
        Dialog before = ShadowDialog.getLatestDialog();
        TOSActivity again = openGate();
        // The latest dialog is still the earlier one, so the second gate opened no dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineCancelAndBackCloseWithoutStoring() {
        TOSActivity gate = openGate();
        ShadowDialog.getLatestDialog().findViewById(R.id.declineButton).performClick();
        assertTrue(gate.isFinishing());

        gate = openGate();
        ShadowDialog.getLatestDialog().cancel();
        // Dialog.cancel delivers the cancel through a message on the main looper, so the looper is
        // run before checking.
        ShadowLooper.idleMainLooper();
        assertTrue(gate.isFinishing());

        gate = openGate();
        gate.onBackPressed();
        assertTrue(gate.isFinishing());
        // Checks that neither decline, cancel nor back started an activity or stored acceptance.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(prefs.getBoolean("TOSAccepted", false));
    }
}
