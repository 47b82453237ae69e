// Stand-in for the ad / cross-promotion SDK, which is not rebuilt: one promoted app, counting its
// impressions and clicks. Items are equal when their titles are.
package helper.decor;

import android.graphics.Bitmap;

public class PromotedApp {
    private final String title;
    private final Bitmap icon;
    private final String category;
    public int impressions;
    public int clicks;

    public PromotedApp(String title, Bitmap icon, String category) {
        this.title = title;
        this.icon = icon;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getCategory() {
        return category;
    }

    /** Counts an impression: the app was shown. */
    public void onShown() {
        impressions++;
    }

    public void onClick() {
        clicks++;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PromotedApp && title.equals(((PromotedApp) other).title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
