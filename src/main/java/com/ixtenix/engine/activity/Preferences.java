/*
 * Builds the settings screen in code, with no layout file: a padded vertical LinearLayout that
 * holds either a reinstall notice or one checkbox. The checkbox shows and stores the
 * "notifications" flag in the package-name-plus-"_preferences" file, the name Android gives the
 * default shared preferences. Each toggle saves the flag first and then registers or unregisters
 * push.
 */
package com.ixtenix.engine.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.push.PushHandler;

/**
 * The settings screen: the push notification switch. Opened with the "error" extra it shows only
 * the notice that the app must be reinstalled.
 */
public class Preferences extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, so a density of 2.0 gives 32 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        if (getIntent().getBooleanExtra("error", false)) {
            TextView notice = new TextView(this);
            notice.setText(R.string.settings_error_reinstall);
            root.addView(notice);
        } else {
            final SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
            CheckBox notifications = new CheckBox(this);
            notifications.setText(R.string.notifications);
            // The box starts unchecked when the flag was never written.
            notifications.setChecked(settings.getBoolean("notifications", false));
            notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // commit finishes the write before PushHandler is called, so the saved flag
                    // already matches the new state when registration starts.
                    settings.edit().putBoolean("notifications", checked).commit();
                    if (checked) {
                        PushHandler.register(Preferences.this, true);
                    } else {
                        PushHandler.unregister(Preferences.this, true);
                    }
                }
            });
            root.addView(notifications);
        }
        setContentView(root);
    }
}
