// Stand-in for the ad / cross-promotion SDK, which is not rebuilt: one promoted app, counting its
// impressions and clicks. Items are equal when their titles are.
package d.b;

import android.graphics.Bitmap;

public class a_2 {
    private final String title;
    private final Bitmap icon;
    private final String category;
    public int impressions;
    public int clicks;

    public a_2(String title, Bitmap icon, String category) {
        this.title = title;
        this.icon = icon;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    /** The icon. */
    public Bitmap b() {
        return icon;
    }

    /** The category. */
    public String c() {
        return category;
    }

    /** Counts an impression. */
    public void a() {
        impressions++;
    }

    public void onClick() {
        clicks++;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof a_2 && title.equals(((a_2) other).title);
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}
