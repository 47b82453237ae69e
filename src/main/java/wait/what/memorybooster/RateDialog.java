/*
 * Decides when to ask the user to rate the app and shows the dialog. shouldShowRateDialog keeps a
 * launch count and a start date in the "apprater" preferences. Once at least two days have passed,
 * it calls showRateDialog and restarts the two-day wait. The dialog's first button opens the store
 * page and sets the flag that stops further prompts.
 */
package wait.what.memorybooster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RateDialog {

    /**
     * Returns true when the stop flag is set or the wait has not yet passed. Returns false on the
     * first launch and when the dialog has just been shown.
     */
    public static Boolean shouldShowRateDialog(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        if (prefs.getBoolean("dontshowagain", false)) {
            return true;
        }


        final SharedPreferences.Editor editor = prefs.edit();

        //on first launch, launch count is zero, then we start incrementing
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        editor.commit();

        // The first launch only records the count and the date the two days start from.
        if (1 == launch_count) {
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
            editor.commit();
            return false;
        }


        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Example: a first launch at time T stores T. A later launch before T plus 48 hours
        // returns true, and one at or after that time shows the dialog. launch_count is always at
        // least 2 here, because 1 returned above.
        if (launch_count >= 2 && System.currentTimeMillis() >= date_firstLaunch + (2L * 24L * 60L * 60L * 1000L)) {
            showRateDialog(context, editor);

            //Reset the date so the dialog is shown again two days later
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
            editor.commit();
            return false;
        }

        return true;
    }

    /**
     * The editor comes from shouldShowRateDialog; if it is null, the stop flag is not saved.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button iLoveItBtn = dialog.findViewById(R.id.i_love_it);
        iLoveItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=wait.what.memorybooster")));
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });


        // Later only closes the dialog, so the next prompt follows the date reset made in
        // shouldShowRateDialog.
        Button remindLaterBtn = dialog.findViewById(R.id.maybe_later);
        remindLaterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Opens a store search and leaves the dialog open.
        Button anotherApp = dialog.findViewById(R.id.another_cool_app_btn);
        anotherApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Apps")));
            }
        });

        dialog.show();
    }
}
