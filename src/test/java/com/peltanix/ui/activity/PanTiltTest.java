/*
 * Checks the pan/tilt controls of the live screen against the messages the FakeDevice records:
 * pressing and releasing an arrow, pressing the centre button, and a model whose arrows are not
 * shown. Each test saves one camera, opens live view through LiveViewFixture and drives touches
 * with fx.touch. It then reads back what was sent with sent(device, type), which filters by
 * message type.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.tutk.IOTC.fake.FakeDevice;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

/** Aim a pan/tilt camera with the arrows of the live screen. */
@RunWith(RobolectricTestRunner.class)
public class PanTiltTest {

    /**
     * Message type that the arrow and centring touches are sent with; the tests pick the moves out
     * by it.
     */
    private static final int PTZ = 4097;

    @Rule
    public final LiveViewFixture fx = new LiveViewFixture();

    @Test
    public void holdingAnArrowMovesTheCameraUntilReleased() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        View left = media.findViewById(R.id.img_ctrl_left);
        assertEquals(View.VISIBLE, media.findViewById(R.id.ly_pan_tilt_ctrl).getVisibility());
        assertTrue(left.isEnabled());

        fx.touch(left, MotionEvent.ACTION_DOWN);
        settle();
        fx.touch(left, MotionEvent.ACTION_UP);
        settle();

        // The press and the release each send one PTZ message, and the first data byte tells them
        // apart: 3 for the held left arrow, 0 for the release.
        List<FakeDevice.Msg> moves = sent(door, PTZ);
        assertEquals(2, moves.size());
        assertEquals(3, moves.get(0).data[0]);
        assertEquals(0, moves.get(1).data[0]);
    }

    @Test
    public void centringAsksTheCameraForItsStateAfterwards() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        View center = media.findViewById(R.id.img_ctrl_center);
        // Type 1641 may already have gone out while the live screen opened, so the count is taken
        // first and only the one extra request after centring is checked.
        int asked = sent(door, 1641).size();

        fx.touch(center, MotionEvent.ACTION_DOWN);
        fx.touch(center, MotionEvent.ACTION_UP);
        idleFor(3000);
        settle();

        List<FakeDevice.Msg> moves = sent(door, PTZ);
        assertEquals(1, moves.size());
        assertEquals(35, moves.get(0).data[0]);
        assertEquals(asked + 1, sent(door, 1641).size());
    }

    @Test
    public void aCameraWithoutPanTiltShowsNoArrows() throws Exception {
        saveCamera("Door", LiveViewFixture.UID).setModel("FAKE-L1", 5);
        MediaActivity media = fx.openLive(0);

        assertFalse(media.findViewById(R.id.img_ctrl_left).isShown());
    }
}
