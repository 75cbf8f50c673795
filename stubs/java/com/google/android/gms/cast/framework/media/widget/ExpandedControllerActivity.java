// Stand-in for the Google Cast framework's ExpandedControllerActivity (not served by any
// registry): a plain full-screen controller page with the layout cast_expanded_controller_activity
// from stubs/res and its Toolbar as the action bar.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Window;

import com.google.android.gms.R;

public class ExpandedControllerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is the action bar, so none may come from the window, whatever the theme.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cast_expanded_controller_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
