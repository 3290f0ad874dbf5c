/*
 * Checks through the UI that turning off the notification toggle on the app settings screen writes
 * false under enable_notification in the default shared preferences. It also checks that a push
 * arriving afterwards is still stored as a message but posts no system notification.
 * PushTestSupport saves the camera that the push is addressed to.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import com.nordavik.Library.manager.MessageManager;
import com.tutk.TPNS.PushControl;
import com.tutk.TPNS.PushTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

/** The app settings' notification switch is stored and push reads it. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Rule
    public final AppRun run = new AppRun();

    /**
     * The toggle starts checked, so the single performClick below turns notifications off before
     * the preference is read.
     */
    @Test
    public void notificationSwitchIsStoredAndPushReadsIt() throws Exception {
        Application app = app();
        PushTestSupport.saveCamera(app, "Porch");
        SetAppActivity settings = clickAndOpen(settingsTab(), R.id.ly_app_set, SetAppActivity.class);
        ToggleButton notifications = settings.findViewById(R.id.toggle_btn_notification);
        assertTrue(notifications.isChecked());

        notifications.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_notification", true));

        // One stored message together with an empty notification list shows that the switch
        // suppresses only the system notification, not the stored message.
        PushControl.showNotification(app, PushTestSupport.UID, "motion", "1", "1765700000", true);
        assertEquals(1, new MessageManager(app).queryMessagesByUid(PushTestSupport.UID).size());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
