/*
 * Sets up the main screen. Two tabs swap in a new history or favorites fragment when selected, and
 * the options menu has two check items that toggle boolean preferences. Clearing history runs on
 * an io thread and reloads the history tab when it is done. The clear's subscription is kept, so a
 * new clear or the activity's destruction disposes the previous one.
 */
package dkc.video.vcast.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import dkc.video.vcast.R;
import dkc.video.vcast.VCastApp;
import dkc.video.vcast.data.DBHelper;
import dkc.video.vcast.ui.fragments.FavoritesFragment;
import dkc.video.vcast.ui.fragments.HistoryFragment;
import dkc.video.vcast.utils.OptionsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The launcher: the History and Favorites lists on two tabs, one shown at a time, and a menu to
 * open a link, clear history and set the playback options.
 */
public class MainActivity extends BaseActivity {

    /**
     * Preference keys for the menu's two check items; both read as false when unset.
     */
    private static final String USE_LOCAL_PLAYER = "USE_LOCAL_PLAYER";
    private static final String REMEMBER_CAST_DEVICE = "REMEMBER_CAST_DEVICE";

    private TabLayout tabs;
    private Disposable clearDisposable;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.tab_history));
        tabs.addTab(tabs.newTab().setText(R.string.tab_favorites));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On recreation the fragment manager restores the shown fragment, so a new one is added
        // only on first start.
        if (savedInstanceState == null)
            showList(0);
    }

    /**
     * Each list finds its empty view through the activity, so only one is in the layout at once.
     */
    private void showList(int position) {
        // Any position other than 0 gives favorites.
        Fragment fragment = position == 0 ? new HistoryFragment() : new FavoritesFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_use_local_player).setChecked(
                OptionsUtils.getBooleanOption(this, USE_LOCAL_PLAYER, false));
        menu.findItem(R.id.action_remember_cast_device).setChecked(
                OptionsUtils.getBooleanOption(this, REMEMBER_CAST_DEVICE, false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_open_url) {
            // The dialog opens prefilled with the url stored under LAST_SENT_URL, or empty when
            // there is none.
            VideoUrlDialog.show(this, OptionsUtils.getStringOption(this, "LAST_SENT_URL", ""));
        } else if (id == R.id.action_clear_history) {
            clearHistory();
        } else if (id == R.id.action_use_local_player || id == R.id.action_remember_cast_device) {
            String key = id == R.id.action_use_local_player ? USE_LOCAL_PLAYER : REMEMBER_CAST_DEVICE;
            // The stored value is flipped, saved and then set on the item, so the check mark
            // follows the preference rather than the item's own state.
            boolean checked = !OptionsUtils.getBooleanOption(this, key, false);
            OptionsUtils.setOption(this, key, checked);
            item.setChecked(checked);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void clearHistory() {
        // A clear that is still running is disposed first, so only the latest result reloads the
        // list.
        if (clearDisposable != null && !clearDisposable.isDisposed())
            clearDisposable.dispose();
        // The work runs on the io scheduler and the result arrives on the main thread, where the
        // fragment can be swapped.
        clearDisposable = new DBHelper(((VCastApp) getApplication()).getData())
                .clearHistory()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean cleared) throws Exception {
                        // A new list queries the store again.
                        if (tabs.getSelectedTabPosition() == 0)
                            showList(0);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing here keeps the callback from touching the tabs or fragments after the activity
        // is gone.
        if (clearDisposable != null && !clearDisposable.isDisposed())
            clearDisposable.dispose();
        super.onDestroy();
    }
}
