package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import com.nordavik.Library.manager.MessageManager;
import com.tutk.TPNS.PushControl;
import com.tutk.TPNS.PushTestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.zendavel.joylite.R;

/** J47: the app settings' notification switch is stored and push reads it. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /** Clicks a view of the screen after the click debounce and opens the activity it starts. */
    static <T extends Activity> T clickAndOpen(Activity screen, int viewId, Class<T> next) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** The main screen with its settings tab shown. */
    static YsxMainActivity openSettingsTab() {
        YsxMainActivity main = Robolectric.buildActivity(YsxMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.txt_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void notificationSwitchIsStoredAndPushReadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushTestSupport.saveCamera(app, "Porch");
        SetAppActivity settings = clickAndOpen(openSettingsTab(), R.id.ly_app_set, SetAppActivity.class);
        ToggleButton notifications = settings.findViewById(R.id.toggle_btn_notification);
        assertTrue(notifications.isChecked());

        notifications.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_notification", true));

        PushControl.showNotification(app, PushTestSupport.UID, "motion", "1", "1765700000", true);
        assertEquals(1, new MessageManager(app).queryMessagesByUid(PushTestSupport.UID).size());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
