// Stand-in for mediarouter-v7's MediaRouteChooserDialogFragment (not served by any registry): a
// plain list dialog of the routes that match the route selector; tapping one selects it and
// dismisses the dialog.
package android.support.v7.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialogFragment extends DialogFragment {

    private static final String ARG_CATEGORIES = "selector_categories";

    private MediaRouteSelector selector;

    /** Kept in the arguments too, so a recreated fragment still has it. */
    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putStringArrayList(ARG_CATEGORIES, new ArrayList<>(selector.getControlCategories()));
        setArguments(args);
    }

    public MediaRouteSelector getRouteSelector() {
        // When no selector was set and the arguments hold none, this stub returns null, unlike
        // mediarouter, whose fragment falls back to MediaRouteSelector.EMPTY.
        if (selector == null && getArguments() != null) {
            ArrayList<String> categories = getArguments().getStringArrayList(ARG_CATEGORIES);
            if (categories != null) {
                MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
                for (String category : categories) {
                    builder.addControlCategory(category);
                }
                selector = builder.build();
            }
        }
        return selector;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(getActivity()).getRoutes()) {
            // Unlike mediarouter's chooser dialog, this list keeps the default route whenever it
            // matches and does not sort the routes by name.
            if (route.isEnabled() && route.matchesSelector(getRouteSelector())) {
                routes.add(route);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("Cast to");
        if (routes.isEmpty()) {
            return builder.setMessage("No devices found").create();
        }
        CharSequence[] names = new CharSequence[routes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = routes.get(i).getName();
        }
        return builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                routes.get(which).select();
                dismiss();
            }
        }).create();
    }
}
