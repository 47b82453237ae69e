/*
 * Fragment subclass whose only addition is getListView, which never returns a list.
 */
package wait.what.memorybooster;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

public class ListFragment extends Fragment {

    public ListView getListView(){
        // Always throws a NullPointerException
        throw null;
    }
}
