/*
 * Launches MainActivity under Robolectric with Play services reported as available and lets
 * pending background results reach the main thread. It then prints the toolbar title, each tab
 * with the selected one marked, the history list's row count, whether the empty view shows, and
 * each toolbar menu item.
 */
package dkc.video.vcast;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import dkc.video.vcast.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host here: Robolectric launches MainActivity, and what the screen shows
 * is printed. Run with `mvn -q test -Dtest=StartApp` (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pause gives work started during setup time to finish off the main thread; idling the
        // looper then runs whatever that work posted back.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (shown)" : ""));
        RecyclerView list = activity.findViewById(R.id.history_recycler_view);
        System.out.println("History rows: " + list.getAdapter().getItemCount() + " (with the ad card)");
        TextView empty = activity.findViewById(R.id.empty_view);
        System.out.println("Empty view shown: " + (empty.getVisibility() == View.VISIBLE));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Checkable items print with [x] or [ ] after the title, and other items print the title
        // alone.
        for (int i = 0; i < menu.size(); i++)
            System.out.println("Menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).isCheckable() ? " [" + (menu.getItem(i).isChecked() ? "x" : " ") + "]" : ""));
    }
}
