/*
 * Covers tapping a push message for a camera whose SD card is reached through FakeDevice. A
 * message is created with PushControl.showNotification for a chosen epoch second, the messages
 * screen is opened, and the test waits for the type-1632 request before tapping. When a recording
 * covers that moment, MessageRecordActivity opens and playback starts at the event time in
 * milliseconds; deleting from there removes the stored message, and the list shows its empty hint
 * once the screen comes back. When no recording covers it, or the camera is offline, a toast gives
 * the reason and nothing is started.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static com.peltanix.ui.activity.MessagePlaybackSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MessageManager;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.TPNS.PushControl;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** A message opens the camera's SD recording of that moment; the message can be deleted there. */
@RunWith(RobolectricTestRunner.class)
public class PlayMessageRecordingTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void aMessageOpensTheMatchingRecordingAndIsDeletedFromThere() throws Exception {
        // the stand-in's 20-minute recording began an hour ago; a lone message 9 minutes into it
        long recordStart = System.currentTimeMillis() / 60000 * 60 - 60 * 60;
        FakeDevice camera = saveCamera("Door", UID);
        YsxMainActivity main = startMain();
        // recordStart is now truncated to a whole minute, in seconds, minus one hour; adding 540
        // puts the event nine minutes in, e.g. a start of 1,000,020 gives 1,000,560.
        long event = recordStart + 9 * 60;
        PushControl.showNotification(app(), UID, "", "1", String.valueOf(event), false);
        settle();
        ActivityController<MessageActivity> messages = openMessages(main);
        // the screen asks the camera for its recordings around the messages
        waitFor(() -> camera.requests().stream().anyMatch(m -> m.type == 1632));

        ListView list = messages.get().findViewById(R.id.lv_event_message);
        clickRow(list, 0);
        ActivityController<MessageRecordActivity> record = controller(open(MessageRecordActivity.class));
        // The messages screen is paused and stopped as it would be when another screen covers it,
        // so that the restart and resume further down can bring it back.
        messages.pause().stop();

        List<Long> starts = playbackStarts(camera);
        assertEquals(1, starts.size());
        // The playback request carries milliseconds, hence the event's seconds times 1000.
        assertEquals(event * 1000, (long) starts.get(0));

        click(record.get().findViewById(R.id.img_set_cam));
        alertOk();
        assertTrue(record.get().isFinishing());
        // Deletion has already reached MessageManager's storage while the record screen is still
        // on top.
        assertTrue(new MessageManager(record.get()).queryMessagesByUid(UID).isEmpty());

        record.pause().stop().destroy();
        // Only after the messages screen is restarted and resumed does the list empty and the
        // no-message hint show.
        messages.restart().resume();
        waitFor(() -> list.getCount() == 0);
        assertEquals(messages.get().getString(R.string.list_has_no_message),
                ((TextView) messages.get().findViewById(R.id.txt_list_hint)).getText().toString());
    }

    @Test
    public void withoutARecordingOrWithTheCameraOfflineTheTapTellsWhy() throws Exception {
        FakeDevice camera = saveCamera("Door", UID);
        YsxMainActivity main = startMain();
        // two days ago: the card holds nothing from then
        long event = System.currentTimeMillis() / 1000 - 2 * 86400;
        PushControl.showNotification(app(), UID, "", "1", String.valueOf(event), false);
        ActivityController<MessageActivity> messages = openMessages(main);
        waitFor(() -> camera.requests().stream().anyMatch(m -> m.type == 1632));
        ListView list = messages.get().findViewById(R.id.lv_event_message);

        clickRow(list, 0);
        // No recording covers a moment two days back, so the tap only shows this toast.
        assertEquals(messages.get().getString(R.string.list_message_no_recodervoider), ShadowToast.getTextOfLatestToast());

        camera.setOnline(false);
        // Waits until the app's own device list sees the camera as offline; before that the next
        // tap would still be handled as for an online camera.
        waitFor(() -> !DeviceManager.getDeviceManager().getDeviceByUidFromList(UID).isOnLine());
        // taps within a second of the last one are dropped
        idleFor(1000);
        clickRow(list, 0);
        assertEquals(messages.get().getString(R.string.list_device_offline_tips), ShadowToast.getTextOfLatestToast());
        // Neither tap started an activity.
        assertNull(shadowOf(messages.get()).getNextStartedActivity());
    }
}
