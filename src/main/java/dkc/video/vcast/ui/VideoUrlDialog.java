/*
 * Shows an alert dialog with an editable URL field, prefilled with the given url when it is
 * non-empty. Pressing OK parses non-blank text as a Uri and sends it in an ACTION_VIEW intent
 * aimed directly at OpenDialog. Cancel does nothing. After the dialog is shown, both buttons get
 * equal horizontal padding from dpToPx.
 */
package dkc.video.vcast.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import dkc.video.vcast.R;
import dkc.video.vcast.ui.widgets.ClearableTextInputEditText;

public class VideoUrlDialog {
    public static void show(Activity activity, String url) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_url, null);
        final ClearableTextInputEditText editUrl = (ClearableTextInputEditText) view.findViewById(R.id.edit_text);
        // A null or empty url leaves the field blank.
        if (!TextUtils.isEmpty(url))
            editUrl.setText(url);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(activity.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = editUrl.getText().toString();
                        // Blank input starts no activity.
                        if (!TextUtils.isEmpty(url)) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, OpenDialog.class));
                        }
                    }
                })
                .setNegativeButton(activity.getResources().getString(android.R.string.cancel), null)
                .create();

        // The dialog builds its buttons when shown, so getButton below only works after show().
        dialog.show();

        Button positivebt = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativebt = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        positivebt.setPadding(dpToPx(12, activity), 0, dpToPx(12, activity), 0);
        negativebt.setPadding(dpToPx(12, activity), 0, dpToPx(12, activity), 0);
    }

    /**
     * Converts dp to pixels using the physical horizontal density xdpi, not the scaled density,
     * and adds 2 dp on Lollipop and later. For example, 12 dp on API 21+ with xdpi 320 gives (12 +
     * 2) * 2 = 28 px.
     */
    private static int dpToPx(int dp, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dp += 2;
        }
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / 160f));
    }
}
