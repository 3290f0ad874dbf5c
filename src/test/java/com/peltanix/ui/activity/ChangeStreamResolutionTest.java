package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;

import com.tutk.IOTC.fake.FakeDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** J20: switch the live stream between its two resolutions. */
@RunWith(RobolectricTestRunner.class)
public class ChangeStreamResolutionTest {

    private LiveViewFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new LiveViewFixture();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    @Test
    public void choosing720pChangesTheStreamAndTheIcon() throws Exception {
        FakeDevice door = fx.saveCamera(LiveViewFixture.UID, "Door");
        MediaActivity media = fx.openLive(0);
        ImageView button = media.findViewById(R.id.img_ctrl_resolution);
        assertEquals(R.drawable.video_icon_resolution_1080p, icon(button));

        fx.click(button);
        ImageView option = fx.popup().findViewById(R.id.popup_ctrl_resolution);
        assertEquals(R.drawable.video_icon_resolution_720p, icon(option));
        fx.click(option);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        fx.waitFor(() -> !wait.isShowing(), 5000);

        assertEquals(4, LiveViewFixture.sent(door, 800).get(0).data[4]);
        assertEquals(R.drawable.video_icon_resolution_720p, icon(button));
    }

    @Test
    public void noAnswerWithin30SecondsFails() throws Exception {
        FakeDevice door = fx.saveCamera(LiveViewFixture.UID, "Door");
        MediaActivity media = fx.openLive(0);

        fx.click(media.findViewById(R.id.img_ctrl_resolution));
        door.setOnline(false);
        fx.click(fx.popup().findViewById(R.id.popup_ctrl_resolution));
        fx.idleFor(30000);

        assertEquals(media.getString(R.string.setting_set_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
