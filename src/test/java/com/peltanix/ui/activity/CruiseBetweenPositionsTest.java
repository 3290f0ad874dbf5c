/*
 * Tests the patrol between saved positions, reached from the live screen's cruise entry. The first
 * test saves two positions and walks from PointTrackActivity to PointTrackCountActivity. It picks
 * 8 and 20 on the two time wheels by dragging, then checks the last type-1640 request the camera
 * got, the success toast, the checked radio button and the summary shown on PointTrackActivity
 * after going back. The second test shows that with one saved position the entry starts no screen
 * and a dialog explains that two are needed. drag() turns an hour into a touch gesture of that
 * many rows.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tutk.IOTC.Packet;
import com.tutk.IOTC.fake.FakeDevice;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** Let the camera patrol its saved positions, always or once, between two hours. */
@RunWith(RobolectricTestRunner.class)
public class CruiseBetweenPositionsTest {

    /**
     * Message type of the patrol request; sent() filters the camera's received messages by it.
     */
    private static final int POINT_TRACK = 1640;

    @Rule
    public final LiveViewFixture fx = new LiveViewFixture();

    @Test
    public void alwaysCruiseBetweenTwoHours() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        GridView grid = fx.openPositions(media);
        // Two positions are needed; with only one, the second test shows the patrol screen never
        // opens.
        fx.addPosition(grid, "Gate");
        fx.addPosition(grid, "Yard");

        click(media.findViewById(R.id.ly_point_cruise));
        PointTrackActivity track = open(PointTrackActivity.class);
        TextView mode = track.findViewById(R.id.text_switch);
        // Patrol starts switched off.
        assertEquals(track.getString(R.string.list_cruise_close), mode.getText().toString());
        click(track.findViewById(R.id.ly_point_track_switch));
        PointTrackCountActivity count = open(PointTrackCountActivity.class);

        click(count.findViewById(R.id.radio_always_cruise));
        View popup = popup();
        drag(popup.findViewById(R.id.wv_start_time), 8);
        drag(popup.findViewById(R.id.wv_end_time), 20);
        click(popup.findViewById(R.id.btn_time_sure));
        settle();

        List<FakeDevice.Msg> sent = sent(door, POINT_TRACK);
        // Only the last patrol request is checked, since it carries the final choice.
        byte[] request = sent.get(sent.size() - 1).data;
        // The request is read as four little-endian ints: 3 at offset 0, 2 at 4, the start hour 8
        // at 8 and the end hour 20 at 12.
        assertEquals(3, Packet.byteArrayToInt_Little(request, 0));
        assertEquals(2, Packet.byteArrayToInt_Little(request, 4));
        assertEquals(8, Packet.byteArrayToInt_Little(request, 8));
        assertEquals(20, Packet.byteArrayToInt_Little(request, 12));
        assertEquals(count.getString(R.string.setting_set_success), ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) count.findViewById(R.id.radio_always_cruise)).isChecked());

        count.onBackPressed();
        // Back on the track screen, the range shows as HH:MM-HH:MM, so hours 8 and 20 read
        // 08:00-20:00.
        returnTo(track);
        assertEquals(track.getString(R.string.list_cruise_always), mode.getText().toString());
        assertEquals("08:00-20:00", ((TextView) track.findViewById(R.id.text_set_time_range)).getText().toString());
    }

    @Test
    public void cruiseNeedsTwoPositions() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        fx.addPosition(fx.openPositions(media), "Gate");

        click(media.findViewById(R.id.ly_point_cruise));

        // No activity is started, and the dialog's message view carries the reason instead.
        assertEquals(null, shadowOf(media).getNextStartedActivity());
        assertEquals(media.getString(R.string.list_fixed_cruise_need_points),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    /** Drags a wheel up by as many rows as the hour to pick. */
    private void drag(View wheel, int rows) {
        // A row is 40 dp turned into pixels by the screen density; at density 1.5 a row is 60 px,
        // so 8 rows drag 480 px upward from y=1000.
        float row = 40 * wheel.getResources().getDisplayMetrics().density;
        // Down, move and up share x=10, so the wheel sees a single vertical drag that ends where
        // the move stopped.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 1000 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 1000 - rows * row, 0));
        // Advances 600 ms so the wheel's scroll can finish before the next touch.
        idleFor(600);
    }
}
