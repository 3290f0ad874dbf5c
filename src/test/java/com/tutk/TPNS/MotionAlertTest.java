/*
 * Checks the motion-alert path end to end, once through Firebase with region 0 and once through
 * JPush with region 1. setUp saves the camera and starts the main screen. Each test then picks the
 * region, starts push and delivers one alert carrying the camera's uid. assertAlertArrived checks
 * for one stored message for the uid, the selected message icon, and a single notification whose
 * tap intent opens SplashActivity with the camera's name. It also checks that the splash then
 * starts the main screen and that USER_EVENT_MSG is not empty.
 */
package com.tutk.TPNS;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.nordavik.Library.manager.MessageManager;
import com.peltanix.ui.activity.AppRun;
import com.peltanix.ui.activity.YsxMainActivity;
import com.peltanix.utils.Util;
import com.tutk.TPNS.GooglePush.MyFirebaseMessagingService;
import com.tutk.TPNS.JiGuangPush.MyReceiver;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;
import io.zendavel.joylite.R;
import io.zendavel.joylite.SplashActivity;

/** A motion alert is stored, lights the list's message icon and posts a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class MotionAlertTest {

    @Rule
    public final AppRun run = new AppRun();

    private final Application app = app();
    private YsxMainActivity main;

    @Before
    public void setUp() {
        PushTestSupport.saveCamera(app, "Porch");
        // The main screen is running before the alert arrives, so its message icon can be checked
        // afterwards.
        main = startMain();
    }

    @Test
    public void alertFromFirebaseIsStoredShownAndOpensTheApp() throws Exception {
        PushTestSupport.chooseRegion(app, 0);
        PushControl.startPush(app);
        Bundle data = new Bundle();
        data.putString("uid", PushTestSupport.UID);
        data.putString("alert", "motion");
        data.putString("event_type", "1");
        // Firebase data values are strings, so the time goes in as text; the JPush test sends the
        // same time as a JSON number.
        data.putString("event_time", "1765700000");
        // onMessageReceived is called directly on a service built by Robolectric, with no Firebase
        // delivery in between.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        assertAlertArrived();
    }

    @Test
    public void alertFromJPushIsStoredShownAndOpensTheApp() throws Exception {
        PushTestSupport.chooseRegion(app, 1);
        PushControl.startPush(app);
        JSONObject extras = new JSONObject().put("uid", PushTestSupport.UID).put("alert", "motion")
                .put("event_type", "1").put("event_time", 1765700000L);
        // setClass makes the broadcast explicit, so it is delivered to MyReceiver itself.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setClass(app, MyReceiver.class)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras.toString()));
        // The broadcast is delivered through the main looper, so the looper is idled to let the
        // receiver run.
        idle();

        assertAlertArrived();
    }

    private void assertAlertArrived() {
        // The looper is idled again, so that work posted by the service or receiver is done before
        // anything is checked.
        idle();
        assertEquals(1, new MessageManager(app).queryMessagesByUid(PushTestSupport.UID).size());
        assertTrue(main.findViewById(R.id.img_cam_message).isSelected());

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which is
        // what a tap would start.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Porch", tap.getStringExtra("DeviceName"));

        // The next activity is asserted right after setup. The test does not idle past the splash
        // delay that AppStartTest waits out.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        assertEquals(YsxMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Util.getStringFromSharedPreferences(app, "USER_EVENT_MSG").isEmpty());
    }
}
