/*
 * Shows an array of PromotedApp entries as a list, with one inflated row per position showing
 * icon, title and category. The constructor adds each title to the underlying ArrayAdapter so its
 * count matches the array. getView reads the array by position, so both must stay in the same
 * order. Tapping a row forwards to that entry's onClick, and building a row calls its onShown.
 */
package wait.what.memorybooster;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import helper.decor.PromotedApp;

public class AppsAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private PromotedApp[] items;

    public AppsAdapter(Activity activity, PromotedApp[] items) {
        super(activity, R.layout.apps_item);
        this.activity = activity;
        this.items = items;
        for (int i = 0; i < items.length; i++) {
            add(items[i].getTitle());
        }
    }


    /**
     * A new row is inflated on every call and the recycled view argument is not reused. So onShown
     * runs each time a row is built, including when scrolling brings it back.
     */
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View pvRoot = inflater.inflate(R.layout.apps_item, parent, false);

        ((ImageView)pvRoot.findViewById(R.id.appLogo)).setImageBitmap(items[position].getIcon());
        ((TextView)pvRoot.findViewById(R.id.appTitle)).setText(items[position].getTitle());
        ((TextView)pvRoot.findViewById(R.id.appCategory)).setText(items[position].getCategory());

        RelativeLayout mainLayout = pvRoot.findViewById(R.id.appsLayout);
        // The position is stored on the layout so onClick can find the entry from the view it
        // receives.
        mainLayout.setTag(position);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int itemPos = (Integer) v.getTag();
                items[itemPos].onClick();
            }
        });

        items[position].onShown();

        return pvRoot;
    }
}
