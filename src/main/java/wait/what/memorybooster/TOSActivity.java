/*
 * Gates entry to MainActivity behind accepting a privacy policy. onCreate opens the
 * "MemoryBooster" preferences and calls showPolicy, which goes straight to MainActivity when
 * acceptance is already stored. Otherwise a full-screen dialog shows the policy text as HTML.
 * Accepting stores the flag and opens MainActivity; declining, cancelling or pressing back closes
 * the activity.
 */
package wait.what.memorybooster;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TOSActivity extends AppCompatActivity {
    /**
     * Name of the preferences file that holds the TOSAccepted flag.
     */
    public static String prefsName = "MemoryBooster";

    public void showPolicy(final Context context, SharedPreferences prefs) {
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        // Checked first, so a user who has accepted never sees the dialog; finish removes this
        // activity from the back stack.
        if (prefs.getBoolean("TOSAccepted", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.privacy_policy, null);
        TextView ppTV = view.findViewById(R.id.ppText);
        // LinkMovementMethod makes the links in the HTML text tappable.
        ppTV.setText(Html.fromHtml(getString(R.string.pp_text)));
        ppTV.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        ((TextView) dialog.findViewById(R.id.ppText)).setText(Html.fromHtml(getString(R.string.pp_text)));

        ((Button) dialog.findViewById(R.id.acceptButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is committed before leaving, so the next launch skips the dialog.
                if (prefsEditor != null) {
                    prefsEditor.putBoolean("TOSAccepted", true);
                    prefsEditor.commit();
                }
                dialog.dismiss();
                startActivity(new Intent(TOSActivity.this, MainActivity.class));
                finish();
            }
        });

        ((Button) dialog.findViewById(R.id.declineButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // Cancelling the dialog, for example with the back key while it shows, ends the activity
        // without storing acceptance.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Back closes the activity directly, leaving without acceptance.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = this;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        showPolicy(context, prefs);
    }
}
