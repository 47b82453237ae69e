// Stand-in for the ad / cross-promotion SDK, which is not rebuilt: the lifecycle calls do nothing,
// and getPromotedApps() hands out the promoted apps it holds, none unless a test or a run adds some.
package helper.decor;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;

public class DecorHelper {
    private final ArrayList<PromotedApp> promotedApps = new ArrayList<>();

    public DecorHelper(Activity activity, ViewGroup decorView, boolean enabled) {
    }

    /** The promoted apps this helper holds. */
    public ArrayList<PromotedApp> getPromotedApps() {
        return promotedApps;
    }

    public void onCreate() {
    }

    public void onPostCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
