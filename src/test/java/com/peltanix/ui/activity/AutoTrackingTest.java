/*
 * Drives the live screen's tracking toggle on and then off. After each switch it checks the value
 * of the last SET_AUTO_TRACK request the FakeDevice received, the toast shown, the toggle's state
 * and the banner's visibility. The camera is saved with saveCamera before fx.openLive(0) opens
 * MediaActivity.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tutk.IOTC.Packet;
import com.tutk.IOTC.fake.FakeDevice;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** Turn the camera's auto tracking on and off from the live screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoTrackingTest {

    private static final int SET_AUTO_TRACK = 1637;

    @Rule
    public final LiveViewFixture fx = new LiveViewFixture();

    @Test
    public void trackingIsSwitchedOnAndOff() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        ToggleButton toggle = media.findViewById(R.id.toggle_btn_motion_track);
        TextView banner = media.findViewById(R.id.text_point_tracking);
        assertFalse(toggle.isChecked());

        // settle after the click lets the FakeNetwork device receive and answer the request before
        // the value and the toast are read. On the first switch the request carries 1 and the
        // banner shows the tracking text.
        click(toggle);
        settle();
        assertEquals(1, lastValue(door));
        assertEquals(media.getString(R.string.list_open_move_track), ShadowToast.getTextOfLatestToast());
        assertTrue(toggle.isChecked());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(media.getString(R.string.list_move_track_is_going), banner.getText().toString());

        click(toggle);
        settle();
        assertEquals(0, lastValue(door));
        assertEquals(media.getString(R.string.list_close_move_track), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * Reads the little-endian int at byte 0 of the newest SET_AUTO_TRACK request. sent.get(-1)
     * throws if the device never got one.
     */
    private static int lastValue(FakeDevice device) {
        List<FakeDevice.Msg> sent = sent(device, SET_AUTO_TRACK);
        return Packet.byteArrayToInt_Little(sent.get(sent.size() - 1).data, 0);
    }
}
