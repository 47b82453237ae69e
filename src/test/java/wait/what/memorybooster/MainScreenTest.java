package wait.what.memorybooster;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Context app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = MainActivity.readTotalMemory() * 1024 / 4;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private void navigate(int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle(0);
    }

    @Test
    public void toolbarTabsSwipeAndDrawer() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Menu", toolbar.getTitle().toString());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("PROCESSES", tabs.getTabAt(1).getText().toString());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        idle(0);
        assertEquals(2, tabs.getSelectedTabPosition());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        navigate(R.id.settings);
        assertEquals("Settings", toolbar.getTitle().toString());
        assertEquals("Settings", toolbar.getTitle().toString()); toolbar.getChildAt(1).performClick();
        idle(1000);
        System.out.println("children " + toolbar.getChildCount());
        ViewPager pager = main.findViewById(R.id.pager);
        assertNotNull(pager);
        idle(1000);
        assertEquals(3, pager.getChildCount());
        assertNotNull(main.findViewById(R.id.percentageMemView));
        assertTrue(main.findViewById(R.id.percentageMemView).isShown());
    }
}
