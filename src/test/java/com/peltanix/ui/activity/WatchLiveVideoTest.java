package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltanix.ui.view.SurfaceMonitor;
import com.peltanix.utils.PathUtil;
import com.peltanix.utils.PrefUtil;
import com.tutk.IOTC.fake.FakeDevice;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** J15: watch live video with sound, from the camera list's live button. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveVideoTest {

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
    public void framesFromTheCameraReachTheScreen() throws Exception {
        FakeDevice door = fx.saveCamera(LiveViewFixture.UID, "Door");
        MediaActivity media = fx.openLive(0);

        assertEquals("Door", ((TextView) media.findViewById(R.id.txt_cam_name)).getText().toString());
        fx.waitFor(() -> ((TextView) media.findViewById(R.id.txt_network_state)).getText().toString().endsWith("KB"), 5000);
        Bitmap shown = shownFrame(media.findViewById(R.id.surface_monitor));
        assertNotNull(shown);
        assertEquals(1920, shown.getWidth());
        // an own camera is told the cloud environment
        assertEquals(1, LiveViewFixture.sent(door, 1682).size());

        // Leaving keeps the current frame as the list's thumbnail.
        fx.click(media.findViewById(R.id.img_title_back));
        assertTrue(media.isFinishing());
        assertTrue(new File(PathUtil.getSnapshotPath(fx.app, LiveViewFixture.UID)).length() > 0);
    }

    @Test
    public void muteIsKeptForTheCamera() throws Exception {
        fx.saveCamera(LiveViewFixture.UID, "Door");
        MediaActivity media = fx.openLive(0);

        fx.click(media.findViewById(R.id.img_ctrl_voice));

        assertTrue(media.findViewById(R.id.img_ctrl_voice).isSelected());
        assertTrue(PrefUtil.readBooleanFromUserFile(fx.app, "volume_mute", LiveViewFixture.UID));
        MediaActivity again = fx.start(MediaActivity.class, media.getIntent());
        assertTrue(again.findViewById(R.id.img_ctrl_voice).isSelected());
    }

    @Test
    public void fullScreenTurnsToLandscapeAndBackReturns() throws Exception {
        fx.saveCamera(LiveViewFixture.UID, "Door");
        MediaActivity media = fx.openLive(0);

        fx.click(media.findViewById(R.id.img_full_screen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, media.getRequestedOrientation());
        fx.rotate(media, "land");
        assertEquals(View.VISIBLE, media.findViewById(R.id.land_xml).getVisibility());
        assertEquals(View.GONE, media.findViewById(R.id.top_title_bar).getVisibility());

        fx.click(media.findViewById(R.id.img_title_back_land));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, media.getRequestedOrientation());
        assertFalse(media.isFinishing());
    }

    @Test
    public void tappingTheNameSwitchesToAnotherCamera() throws Exception {
        fx.saveCamera(LiveViewFixture.UID, "Door");
        FakeDevice garage = fx.saveCamera(LiveViewFixture.UID2, "Garage");
        MediaActivity media = fx.openLive(0);
        int before = garage.requests().size();

        fx.click(media.findViewById(R.id.txt_cam_name));
        ListView list = fx.popup().findViewById(R.id.lv_select_event);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        fx.settle();

        assertEquals("Garage", ((TextView) media.findViewById(R.id.txt_cam_name)).getText().toString());
        assertTrue(garage.requests().size() > before);
    }

    @Test
    public void switchingToAnM301CameraOpensItsScreen() throws Exception {
        fx.saveCamera(LiveViewFixture.UID, "Door");
        fx.saveCamera(LiveViewFixture.UID2, "Garage").setModel("M301", 6);
        MediaActivity media = fx.openLive(0);

        fx.click(media.findViewById(R.id.txt_cam_name));
        ListView list = fx.popup().findViewById(R.id.lv_select_event);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertTrue(media.isFinishing());
        MediaM301Activity m301 = fx.start(MediaM301Activity.class, shadowOf(media).getNextStartedActivity());
        assertEquals("Garage", ((TextView) m301.findViewById(R.id.txt_cam_name)).getText().toString());
    }

    @Test
    public void lostVideoIsRetriedThenTheScreenLeaves() throws Exception {
        FakeDevice door = fx.saveCamera(LiveViewFixture.UID, "Door");
        MediaActivity media = fx.openLive(0);

        door.setOnline(false);
        fx.settle();
        fx.idleFor(8000);
        assertEquals(View.VISIBLE, media.findViewById(R.id.pb_wait_video).getVisibility());
        assertFalse(media.isFinishing());
        // five restarts, 5 s apart
        fx.idleFor(30000);

        assertEquals(media.getString(R.string.media_video_frame_exception), ShadowToast.getTextOfLatestToast());
        assertTrue(media.isFinishing());
    }

    @Test
    public void m301CamerasOpenTheirOwnScreen() throws Exception {
        FakeDevice door = fx.saveCamera(LiveViewFixture.UID, "Door");
        door.setModel("M301", 6);
        MediaM301Activity media = fx.start(MediaM301Activity.class, fx.tapLive(0));
        fx.waitFor(() -> media.findViewById(R.id.pb_wait_video).getVisibility() == View.GONE, 5000);

        fx.click(media.findViewById(R.id.img_ctrl_light));
        fx.click(fx.popup().findViewById(R.id.img_ctrl_light_auto));
        fx.settle();
        assertEquals(media.getString(R.string.setting_set_success), ShadowToast.getTextOfLatestToast());
    }

    private static Bitmap shownFrame(View surface) throws Exception {
        Field frame = SurfaceMonitor.class.getDeclaredField("frameBitmap");
        frame.setAccessible(true);
        return (Bitmap) frame.get(surface);
    }
}
