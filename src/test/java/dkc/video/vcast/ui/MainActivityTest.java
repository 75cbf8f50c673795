/*
 * Exercises MainActivity against history rows written straight into the database through DBHelper
 * before each activity start. start builds the activity and waits until the list has items. rows,
 * row, menu and find read and drive the RecyclerView and its popup windows, and snackbar reads the
 * message an action shows. The tests cover newest-first order with ad cards mixed in, reopening a
 * row in OpenDialog, favorites and deletion through the row menu, clearing history, the open-link
 * dialog and the option toggles.
 */
package dkc.video.vcast.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dkc.video.vcast.Await;
import dkc.video.vcast.R;
import dkc.video.vcast.ShadowGoogleApiAvailability;
import dkc.video.vcast.VCastApp;
import dkc.video.vcast.data.DBHelper;
import dkc.video.vcast.ui.fragments.BaseHistoryFragment;
import dkc.video.vcast.utils.OptionsUtils;
import dkc.video.vcast.utils.VideoFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher with its History and Favorites lists and its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class MainActivityTest {
    private VCastApp app;
    /**
     * Wraps the app's data store and is used here only to seed watches.
     */
    private DBHelper db;

    @Before
    public void setUp() throws Exception {
        app = (VCastApp) RuntimeEnvironment.getApplication();
        db = new DBHelper(app.getData());
        watch("https://www.site.test/first", "First");
        // The short pause gives the second watch a later log time than the first; the newest-first
        // checks depend on this.
        Thread.sleep(5);
        watch("https://www.site.test/second", "Second");
    }

    /**
     * Logs a watch of page.mp4 with page as its reference URL. Setup fails at once if logWatch
     * reports false.
     */
    private void watch(String page, String title) {
        VideoFile file = new VideoFile(page + ".mp4", "video/mp4", title, "sub", null);
        file.setRefUrl(page);
        assertTrue(db.logWatch(file).blockingGet());
    }

    /**
     * Waits for a non-empty adapter because the list may fill after setup returns. With two seeded
     * watches the wait always ends.
     */
    private MainActivity start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until(() -> list(activity).getAdapter().getItemCount() > 0);
        return activity;
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.history_recycler_view);
    }

    /**
     * Returns -1 while the fragment in the container is not visible, so counts are only taken from
     * the list actually showing.
     */
    private static int rows(MainActivity activity) {
        return ((BaseHistoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .isVisible() ? list(activity).getAdapter().getItemCount() : -1;
    }

    /**
     * Waits for a bound view holder, since a position that is off screen or not yet laid out has
     * none.
     */
    private static View row(MainActivity activity, int position) throws Exception {
        RecyclerView list = list(activity);
        Await.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the row's overflow button and the popup menu's item with that title.
     */
    private static void menu(View row, String title) {
        row.findViewById(R.id.overflow_button).performClick();
        ShadowLooper.idleMainLooper();
        // The popup menu opens as a window of its own, the newest root view. Its ListView holds
        // the MenuItem entries.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        ListView items = find(windows.getRootView(names[names.length - 1]), ListView.class);
        // Every item with a matching title is clicked. If none matches, nothing happens and the
        // test fails later on its wait.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString()))
                items.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null when none is found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Stays null until a snackbar is shown, so the waits comparing it with a string just keep
     * polling.
     */
    private static String snackbar(MainActivity activity) {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void historyShowsNewestFirstAfterAnAdCard() throws Exception {
        MainActivity activity = start();
        // the ad card, then the two rows
        assertEquals(3, rows(activity));
        // Position 0 is the ad card, so position 1 holds the newest watch.
        assertEquals("Second", ((TextView) row(activity, 1).findViewById(R.id.item_title)).getText());
        assertEquals("First", ((TextView) row(activity, 2).findViewById(R.id.item_title)).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void nineteenWatchesShowAllRowsBetweenThreeAdCards() throws Exception {
        // Keeps the next watches later than Second, so First remains the oldest.
        Thread.sleep(5);
        for (int i = 3; i <= 19; i++)
            watch("https://www.site.test/" + i, "Watch " + i);
        MainActivity activity = start();
        // ads at 0, 10 and 20, so the oldest watch is the last of 22 rows
        assertEquals(22, rows(activity));
        // Scrolls first, because row 21 is off screen and otherwise has no bound holder.
        list(activity).scrollToPosition(21);
        assertEquals("First", ((TextView) row(activity, 21).findViewById(R.id.item_title)).getText());
    }

    @Test
    public void tapOrPlayReopensTheItemInOpenDialog() throws Exception {
        MainActivity activity = start();
        // Tapping the text area and choosing Play from the menu both start OpenDialog.
        row(activity, 1).findViewById(R.id.text_cont).performClick();
        assertEquals(OpenDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(row(activity, 1), "Play");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenDialog.class.getName(), intent.getComponent().getClassName());
        // The item travels as a parcelable VideoFile under the videoFile extra.
        VideoFile file = intent.getParcelableExtra("videoFile");
        assertEquals("https://www.site.test/second", file.getRefUrl());
        assertEquals("Second", file.getTitle());
    }

    @Test
    public void deleteAndAddToFavorites() throws Exception {
        MainActivity activity = start();
        // Adding the same row twice gives the added message first and the cannot-add message
        // second, so favorites refuse a duplicate.
        menu(row(activity, 1), "Add to favorites");
        Await.until(() -> app.getString(R.string.notify_added_to_favs).equals(snackbar(activity)));
        menu(row(activity, 1), "Add to favorites");
        Await.until(() -> app.getString(R.string.notify_cant_add_to_favs).equals(snackbar(activity)));

        // Deleting row 1 removes Second from history only; the favorites tab still lists it
        // afterwards.
        menu(row(activity, 1), "Delete");
        Await.until(() -> rows(activity) == 2);
        assertEquals("First", ((TextView) row(activity, 1).findViewById(R.id.item_title)).getText());

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        Await.until(() -> rows(activity) == 2);
        assertEquals("Second", ((TextView) row(activity, 1).findViewById(R.id.item_title)).getText());
        menu(row(activity, 1), "Delete");
        // Deleting the last favorite shows the empty view with the favorites wording.
        Await.until(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.empty_favorites),
                ((TextView) activity.findViewById(R.id.empty_view)).getText().toString());
    }

    @Test
    public void clearHistoryEmptiesTheList() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_clear_history);
        Await.until(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // The empty view alone could come from the UI, so the stored row count is checked as well.
        assertEquals(0, (int) app.getData().count(dkc.video.vcast.data.HistoryItemEntity.class).get().value());
    }

    @Test
    public void openLinkDialogStartsOpenDialogWithTheLink() throws Exception {
        // The open-link dialog is prefilled from LAST_SENT_URL, and confirming sends that text as
        // a view intent.
        OptionsUtils.setOption(app, "LAST_SENT_URL", "https://www.site.test/last");
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_open_url);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(R.id.edit_text);
        assertEquals("https://www.site.test/last", field.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenDialog.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.site.test/last", intent.getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_open_url);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionsAreStoredWhereThePlayerReadsThem() throws Exception {
        MainActivity activity = start();
        // Each click flips its option, so the second click on the local player item turns it back
        // off.
        shadowOf(activity).clickMenuItem(R.id.action_use_local_player);
        shadowOf(activity).clickMenuItem(R.id.action_remember_cast_device);
        assertTrue(OptionsUtils.getBooleanOption(activity, "USE_LOCAL_PLAYER", false));
        assertTrue(OptionsUtils.getBooleanOption(activity, "REMEMBER_CAST_DEVICE", false));
        shadowOf(activity).clickMenuItem(R.id.action_use_local_player);
        assertEquals(false, OptionsUtils.getBooleanOption(activity, "USE_LOCAL_PLAYER", false));
    }
}
