package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.peltanix.ui.activity.cloud.CloudTestSupport;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.fake.FakeDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.android.controller.ActivityController;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;

/** The camera's messages as the main screen opens them, and the camera's cloud recording opened. */
final class MessagePlaybackSupport {

    static final String UID = "FAKEUID0000000000009";

    private MessagePlaybackSupport() {
    }

    /** Logs in and opens cloud recording for the camera the way the cloud screens do. */
    static void logInWithCameraInTheCloud() {
        CloudTestSupport.signedIn("viewer@example.com", "secret1");
        CloudServer.addCamera(UID, "00:11:22:33:44:55");
        CloudTestSupport.openCloud(UID);
    }

    /** The messages of the camera, opened from the main screen's message icon. */
    static ActivityController<MessageActivity> openMessages(YsxMainActivity main) {
        SelectMessageCameraActivity select = clickAndOpen(main, R.id.img_cam_message, SelectMessageCameraActivity.class);
        // Row 0 picks the first camera in the selection list.
        clickRow((ListView) select.findViewById(R.id.lv_cam_select), 0);
        return controller(open(MessageActivity.class));
    }

    static void clickRow(ListView list, int position) {
        // Robolectric lays out no list items by itself; without this, getChildAt returns null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Times (ms, UTC) of the playback starts (794, command 16) the camera was asked for. */
    static List<Long> playbackStarts(FakeDevice device) {
        List<Long> times = new ArrayList<>();
        for (FakeDevice.Msg msg : sent(device, 794)) {
            // Only requests whose int at offset 4 is 16 are playback starts; other 794 requests
            // are skipped.
            if (Packet.byteArrayToInt_Little(msg.data, 4) == 16) {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // clear() zeroes the milliseconds and every unset field, so the result is whole
                // seconds in UTC.
                c.clear();
                // The year is a little-endian short at 12. The month at 14 is 1-based while
                // Calendar's is 0-based. The day is at 15, and the hour, minute and second are at
                // 17 to 19.
                c.set(Packet.byteArrayToShort_Little(msg.data, 12), msg.data[14] - 1, msg.data[15],
                        msg.data[17], msg.data[18], msg.data[19]);
                times.add(c.getTimeInMillis());
            }
        }
        return times;
    }
}
