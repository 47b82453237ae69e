/*
 * Hosts the ViewPager page and shows the activity's own TabLayout while it is on screen. onAttach
 * keeps the host, which must be an AppCompatActivity implementing PagerListener. onCreateView
 * makes the tabs visible and hands the pager to the host to wire up, and onDestroyView hides the
 * tabs again.
 */
package wait.what.memorybooster;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class TabsFragment extends Fragment {
    private PagerListener pagerListener;
    /**
     * Kept after onDetach; onDestroyView uses it to look up the fragment now in mainContent.
     */
    private androidx.appcompat.app.AppCompatActivity hostActivity;
    private View rootView;
    private ViewPager viewPager=null;
    /**
     * Lives in the activity layout, not in this fragment's view.
     */
    private TabLayout tabLayout=null;

    public TabsFragment() {
        // Required empty public constructor
    }
    @Override
    public void onDestroyView() {
        // A new TabsFragment may already have shown the tabs again.
        if (!(hostActivity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof TabsFragment))
        tabLayout.setVisibility(View.GONE);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pagerListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tabs, container,false);
        viewPager = rootView.findViewById(R.id.pager);
        // Looked up in the host, so the host layout must contain R.id.tabs.
        tabLayout = hostActivity.findViewById(R.id.tabs);
        if(tabLayout!=null)
        tabLayout.setVisibility(View.VISIBLE);
        // The host receives the pager on every view creation, since each onCreateView inflates a
        // new one.
        if(viewPager !=null && pagerListener !=null)
            pagerListener.attachPager(viewPager);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // Cast before super; a host that isn't an AppCompatActivity fails here with a
        // ClassCastException.
        hostActivity = (androidx.appcompat.app.AppCompatActivity)context;
        super.onAttach(context);
        if (context instanceof PagerListener) {
            pagerListener = (PagerListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    public interface PagerListener {
        public void attachPager(ViewPager viewPager);
    }

}
