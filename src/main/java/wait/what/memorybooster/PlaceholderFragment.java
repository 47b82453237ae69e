/*
 * An empty fragment whose only method always throws a NullPointerException.
 */
package wait.what.memorybooster;

import androidx.fragment.app.Fragment;

public class PlaceholderFragment extends Fragment
{
    public void getHostActivity() {
        throw null;
    }
}
