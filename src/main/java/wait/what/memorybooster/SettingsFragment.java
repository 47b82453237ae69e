/*
 * Shows three settings toggles, each mirrored to a boolean in the MainActivity.PREFS_NAME
 * preferences: doubleClick, appReminder and notificationIcon. Each box is loaded from the saved
 * value before its change listener is attached, and tapping a row only flips the box, so every
 * write goes through that listener. Some changes call back into MainActivity, so the fragment must
 * be hosted by it, and the host must also implement SettingsListener to receive the screen titles.
 */
package wait.what.memorybooster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {
    private SettingsListener listener;
    /**
     * Opened in onCreateView; the change listeners use it, so they depend on the view having been
     * created.
     */
    private SharedPreferences prefs;
    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs = getActivity().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        final CheckBox doubleClickSwitch = view.findViewById(R.id.doubleClickSwitch);
        // Loading the value before adding the listener keeps this initial set from writing it
        // straight back.
        doubleClickSwitch.setChecked(prefs.getBoolean("doubleClick",false));
        doubleClickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("doubleClick",b);
                // commit writes synchronously, so the value is stored before the listener returns.
                editor.commit();
            }
        });
        RelativeLayout doubleClickLayout = view.findViewById(R.id.doubleClickLayout);
        doubleClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the box fires its change listener, which saves the value.
                doubleClickSwitch.setChecked(!doubleClickSwitch.isChecked());
            }
        });

        final CheckBox appReminderSwitch = view.findViewById(R.id.appReminderSwitch);
        // Defaults to true, matching the default ReminderService uses for the same key.
        appReminderSwitch.setChecked(prefs.getBoolean("appReminder",true));
        appReminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("appReminder",b);
                // scheduleAlarm is called after the commit, for both turning the reminder on and
                // turning it off.
                editor.commit();
                ((MainActivity)getActivity()).scheduleAlarm();
            }
        });
        RelativeLayout appReminderLayout = view.findViewById(R.id.appReminderLayout);
        appReminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appReminderSwitch.setChecked(!appReminderSwitch.isChecked());
            }
        });

        final CheckBox notificationIconSwitch = view.findViewById(R.id.notificationIconSwitch);
        // Defaults to true when the key has never been saved.
        notificationIconSwitch.setChecked(prefs.getBoolean("notificationIcon",true));
        notificationIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("notificationIcon",b);
                editor.commit();
                // Only turning the icon off calls updateNotification; turning it on just saves the
                // flag.
                if(!b)
                    ((MainActivity)getActivity()).updateNotification();
            }
        });
        RelativeLayout notificationIconLayout = view.findViewById(R.id.notificationLayout);
        notificationIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationIconSwitch.setChecked(!notificationIconSwitch.isChecked());
            }
        });
        // listener is set in onAttach, which runs before onCreateView.
        if(listener!=null)
            listener.updateTitles(getResources().getString(R.string.settings),getResources().getString(R.string.custFont1));
        return view;
    }

    /**
     * Uses the Activity overload; the host must implement SettingsListener, or attaching throws a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public interface SettingsListener {
        void updateTitles(String mainTitle, String subTitle);
    }
}
