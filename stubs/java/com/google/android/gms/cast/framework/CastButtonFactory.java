// Stand-in for the Google Cast framework's CastButtonFactory (not served by any registry): there
// is no Cast button to wire up, so the menu item is only kept visible.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) {
            item.setVisible(true);
        }
        return item;
    }
}
