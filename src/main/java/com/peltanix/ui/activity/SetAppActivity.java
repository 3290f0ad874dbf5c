/*
 * Shows one switch for push notifications and keeps it in step with the default shared preferences
 * under the key enable_notification. findViewById wires the views, initAction loads the stored
 * value into the toggle, and each tap on the toggle writes the value back.
 */
package com.peltanix.ui.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ToggleButton;

import io.zendavel.joylite.R;

/**
 * App settings: the push notification switch that PushControl reads.
 */
public class SetAppActivity extends BaseActivity {

    private ToggleButton notificationToggle;
    private SharedPreferences preferences;

    @Override
    protected int bindLayout() {
        return R.layout.activity_set_app;
    }

    @Override
    protected void findViewById() {
        notificationToggle = (ToggleButton) findViewById(R.id.toggle_btn_notification);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        notificationToggle.setOnClickListener(this);
    }

    @Override
    protected void initAction() {
        // initAction reads notificationToggle, so it relies on findViewById having run before it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Notifications are on until the user turns them off, as PushControl assumes.
        notificationToggle.setChecked(preferences.getBoolean("enable_notification", true));
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
            case R.id.toggle_btn_notification:
                // Saves the state the toggle shows at click time; apply writes in the background
                // without blocking the UI thread.
                preferences.edit().putBoolean("enable_notification", notificationToggle.isChecked()).apply();
                break;
            default:
                break;
        }
    }

}
