/*
 * Lists promoted apps taken from the host activity's decor helper. onAttach stores the host as the
 * listener. onCreateView drops repeated entries, copies the rest into an array for AppsAdapter,
 * attaches it to the list view and asks the listener to show a title with a custom font. onCreate
 * turns on the action bar's up and home buttons when the host offers a support action bar.
 */
package wait.what.memorybooster;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import helper.decor.PromotedApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AppsFragment extends Fragment {
    private AppsFragmentListener listener;


    /**
     * Implemented by the host activity; onAttach throws if the host does not implement it.
     */
    public interface AppsFragmentListener {
        void showTitle(String title, String customFont);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ads, container, false);

        ArrayList<PromotedApp> appItems = getMainActivity().getDecorHelper().getPromotedApps();

        // Equality and hash code decide what counts as a duplicate. remove(Object) drops the first
        // equal element, and the items after it shift down, so i is stepped back. Example: for [A,
        // B, A, C], at i=2 the A at index 0 is removed, giving [B, A, C]; i goes back to 1, the
        // next pass visits C at index 2, and the result is [B, A, C].
        Set<PromotedApp> uniqueItems = new HashSet<PromotedApp>();
        for (int i = 0; i < appItems.size(); i++) {
            PromotedApp app = appItems.get(i);
            if (uniqueItems.contains(app)) {
                appItems.remove(app);
                i--;
            }
            uniqueItems.add(app);
        }

        PromotedApp[] arr = new PromotedApp[appItems.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = appItems.get(i);
        }

        AppsAdapter aa = new AppsAdapter(getActivity(), arr);
        ListView lv = view.findViewById(R.id.appsListView);
        lv.setAdapter(aa);
        // The listener is only set once onAttach has cast the host, so this guards against a
        // fragment that was not attached through that path.
        if (listener != null) {
            listener.showTitle(getResources().getString(R.string.moreApp), getResources().getString(R.string.custFont1));
        }
        return view;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception is ignored, such as a null bar or a host that is not an AppCompatActivity,
        // so the fragment still opens without the up button.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception ex0) { }
    }

    public MainActivity getMainActivity() {
        return (MainActivity)getActivity();
    }


    /**
     * A host that does not implement AppsFragmentListener fails here at attach time with a message
     * naming the host, rather than later when the title is shown.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (AppsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }
}
