/*
 * Shows a snapshot of the running processes in a RecyclerView built in code, with no layout file
 * and no view id. The host activity becomes the listener in onAttach, which the fragment lifecycle
 * runs before onCreateView. The AppListAdapter created there therefore gets that listener together
 * with the process list and the activity.
 */
package wait.what.memorybooster;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.android.system.processes.Processes;
import lib.android.system.processes.models.ProcessInfo;

/**
 * Lists the running processes. Row taps go to the host through OnListFragmentInteractionListener.
 */
public class TaskListFragment extends Fragment {
    /**
     * Holds the host cast to the interface; it is null until onAttach runs.
     */
    private OnListFragmentInteractionListener listener;
    /**
     * Null until onCreateView runs, and replaced by a new adapter each time the view is rebuilt.
     */
    private AppListAdapter adapter;

    public TaskListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The process list is read once here, so the rows do not follow processes that start or
        // end later unless the adapter is given a new list.
        adapter = new AppListAdapter(Processes.getRunningProcesses(), listener, getActivity());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public AppListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnListFragmentInteractionListener, or attaching throws.
        if (!(context instanceof OnListFragmentInteractionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener");
        }
        listener = (OnListFragmentInteractionListener) context;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ProcessInfo item);
    }
}
