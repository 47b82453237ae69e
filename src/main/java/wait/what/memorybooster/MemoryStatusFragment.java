/*
 * Shows the memory summary screen: free, used and percentage figures, a boost button, and two
 * toggle buttons styled from saved preferences. The text views are static, so whichever instance
 * last ran onCreateView owns them, and the setters on any instance update those views; before any
 * onCreateView the setters do nothing. A boost tap goes to the host through BoostListener, which
 * onAttach requires and onDetach clears.
 */
package wait.what.memorybooster;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MemoryStatusFragment extends Fragment {
    /**
     * Static: shared by all instances and kept after the view is destroyed.
     */
    private static TextView percentageView,usedMemView, freeMemView;
    private static View rootView;

    private BoostListener listener;
    public MemoryStatusFragment() {
        // Required empty public constructor
    }

    /**
     * Draws the last character at 70% size, so "75%" shows a smaller "%". s must be non-empty,
     * since the span would otherwise start at -1.
     */
    protected Spannable shrinkLastChar(String s){
        Spannable span = new SpannableString(s);
        span.setSpan(new RelativeSizeSpan(0.7f), span.length()-1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public void setFreeMemText(String text){
        if(freeMemView!=null)
            freeMemView.setText(text);
    }
    /**
     * The text goes through shrinkLastChar, so it needs at least one character.
     */
    public void setPercentageText(String text){
        if(percentageView!=null)
            percentageView.setText(shrinkLastChar(text));
    }
    public void setUsedMemText(String text){
        if(usedMemView!=null)
        usedMemView.setText(text);

    }
    /**
     * The host must implement BoostListener, or attaching fails with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (BoostListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach a boost tap is ignored.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_memory_status, container, false);

        freeMemView = rootView.findViewById(R.id.fMemView);
        usedMemView = rootView.findViewById(R.id.usedMemView);
        percentageView = rootView.findViewById(R.id.percentageMemView);


        // Reads the file MainActivity saves the toggles in. Both flags default to true when unset.
        SharedPreferences settings = getActivity().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        boolean autoChecked = settings.getBoolean("autoChecked", true);
        boolean noticesChecked = settings.getBoolean("noticesChecked", true);

        Button autoButton = rootView.findViewById(R.id.autoBtn);
        Button noticesButton = rootView.findViewById(R.id.noticesBtn);

        Button boostButton = rootView.findViewById(R.id.boostBtn);
        if(boostButton!=null)
            boostButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null)
                        listener.onBoostRequested();
                }
            });

        // On shows the filled circle with the third color, off the unfilled circle with the text
        // color; this method sets no click handlers on these two buttons.
        autoButton.setBackgroundResource(autoChecked? R.drawable.small_circle_filled : R.drawable.small_circle_not_filled);
        Resources resources = getResources();
        autoButton.setTextColor(autoChecked? resources.getColor(R.color.third):resources.getColor(R.color.text));
        noticesButton.setBackgroundResource(noticesChecked? R.drawable.small_circle_filled :R.drawable.small_circle_not_filled);
        noticesButton.setTextColor(noticesChecked? resources.getColor(R.color.third):resources.getColor(R.color.text));
        return rootView;
    }

    public interface BoostListener{
        void onBoostRequested();
    }
}
