/*
 * Closes the host activity when the route chooser is dismissed without a usable route. After the
 * dialog closes, the activity stays open only if the media router's selected route is enabled, is
 * not the default route and matches this dialog's route selector.
 */
package dkc.video.vcast.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.media.MediaRouter;

public class VCastRouteControllerDialogFragment extends MediaRouteChooserDialogFragment {

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The fragment may already be detached at dismiss time; then getActivity is null and
        // nothing happens.
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            MediaRouter router = MediaRouter.getInstance(getActivity());
            if (router != null) {
                MediaRouter.RouteInfo routeInfo = router.getSelectedRoute();
                if (routeInfo == null
                        || !routeInfo.isEnabled()
                        || routeInfo.isDefault()
                        || !routeInfo.matchesSelector(getRouteSelector()))
                    parentActivity.finish();
            } else {
                parentActivity.finish();
            }
        }
    }
}
