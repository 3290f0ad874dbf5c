/*
 * Robolectric tests drive the live-view screen against fake devices saved under the fixture's
 * UIDs. Each test saves one or two cameras, opens a list position through the LiveViewFixture
 * rule, and works the controls with AppRun helpers such as click, settle, waitFor and idleFor.
 * Assertions read view state, toasts, stored preferences, the snapshot file and the requests each
 * FakeDevice received. A camera given model M301 is shown by MediaM301Activity rather than
 * MediaActivity. shownFrame reads the surface's private frameBitmap by reflection, so the test can
 * check what was drawn.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** Watch live video with sound, from the camera list's live button. */
@RunWith(RobolectricTestRunner.class)
public class WatchLiveVideoTest {

    /**
     * The rule supplies openLive, tapLive and rotate and the UID and UID2 constants. Each test
     * saves its cameras before it opens a list position through the rule.
     */
    @Rule
    public final LiveViewFixture fx = new LiveViewFixture();

    @Test
    public void framesFromTheCameraReachTheScreen() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);

        assertEquals("Door", ((TextView) media.findViewById(R.id.txt_cam_name)).getText().toString());
        // The network-state label is polled until it ends in KB, and only then is a frame expected
        // on the surface monitor.
        waitFor(() -> ((TextView) media.findViewById(R.id.txt_network_state)).getText().toString().endsWith("KB"));
        Bitmap shown = shownFrame(media.findViewById(R.id.surface_monitor));
        assertNotNull(shown);
        // A width of 1920 shows a decoded frame reached the monitor; a null bitmap would fail the
        // assertion above.
        assertEquals(1920, shown.getWidth());
        // an own camera is told the cloud environment
        assertEquals(1, sent(door, 1682).size());
        // While this screen is open, no cloud listener is registered for the UID.
        assertEquals(0, cloudListeners(LiveViewFixture.UID));

        // Leaving keeps the current frame as the list's thumbnail.
        click(media.findViewById(R.id.img_title_back));
        assertTrue(media.isFinishing());
        // getSnapshotPath gives the file the list uses as its thumbnail, and a non-empty file
        // shows a frame was written on leaving.
        assertTrue(new File(PathUtil.getSnapshotPath(app(), LiveViewFixture.UID)).length() > 0);
    }

    @Test
    public void muteIsKeptForTheCamera() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);

        click(media.findViewById(R.id.img_ctrl_voice));

        assertTrue(media.findViewById(R.id.img_ctrl_voice).isSelected());
        // The mute flag is stored under the UID in the user preference file, so another screen for
        // the same camera can read it back.
        assertTrue(PrefUtil.readBooleanFromUserFile(app(), "volume_mute", LiveViewFixture.UID));
        // Starting a second activity with the same intent shows that the saved flag is applied
        // when the screen is created.
        MediaActivity again = start(MediaActivity.class, media.getIntent());
        assertTrue(again.findViewById(R.id.img_ctrl_voice).isSelected());
    }

    @Test
    public void fullScreenTurnsToLandscapeAndBackReturns() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);

        click(media.findViewById(R.id.img_full_screen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, media.getRequestedOrientation());
        // rotate applies the land configuration to the activity, so the landscape layout can be
        // checked.
        fx.rotate(media, "land");
        assertEquals(View.VISIBLE, media.findViewById(R.id.land_xml).getVisibility());
        assertEquals(View.GONE, media.findViewById(R.id.top_title_bar).getVisibility());
        assertFalse(media.findViewById(R.id.img_full_screen).isShown());

        click(media.findViewById(R.id.img_title_back_land));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, media.getRequestedOrientation());
        // In landscape, back only turns the screen upright again and leaves the activity open.
        assertFalse(media.isFinishing());
    }

    @Test
    public void tappingTheNameSwitchesToAnotherCamera() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        FakeDevice garage = saveCamera("Garage", LiveViewFixture.UID2);
        MediaActivity media = fx.openLive(0);
        // The requests Garage has already received are counted, so only the requests that follow
        // the switch are compared.
        int before = garage.requests().size();

        click(media.findViewById(R.id.txt_cam_name));
        ListView list = popup().findViewById(R.id.lv_select_event);
        // Position 1 of the popup list is the second saved camera, as the Garage name asserted
        // below confirms.
        list.performItemClick(item(list, 1), 1, 1);
        settle();

        assertEquals("Garage", ((TextView) media.findViewById(R.id.txt_cam_name)).getText().toString());
        assertTrue(garage.requests().size() > before);
    }

    @Test
    public void switchingToAnM301CameraOpensItsScreen() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        saveCamera("Garage", LiveViewFixture.UID2).setModel("M301", 6);
        MediaActivity media = fx.openLive(0);

        click(media.findViewById(R.id.txt_cam_name));
        ListView list = popup().findViewById(R.id.lv_select_event);
        list.performItemClick(item(list, 1), 1, 1);

        // Choosing an M301 camera finishes this screen and opens MediaM301Activity for the chosen
        // camera.
        assertTrue(media.isFinishing());
        MediaM301Activity m301 = open(MediaM301Activity.class);
        assertEquals("Garage", ((TextView) m301.findViewById(R.id.txt_cam_name)).getText().toString());
    }

    @Test
    public void lostVideoIsRetriedThenTheScreenLeaves() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);

        // With the device offline, the wait spinner shows after 8 s but the screen stays open
        // while restarts are tried.
        door.setOnline(false);
        settle();
        idleFor(8000);
        assertEquals(View.VISIBLE, media.findViewById(R.id.pb_wait_video).getVisibility());
        assertFalse(media.isFinishing());
        // five restarts, 5 s apart
        idleFor(30000);

        assertEquals(media.getString(R.string.media_video_frame_exception), ShadowToast.getTextOfLatestToast());
        assertTrue(media.isFinishing());
    }

    @Test
    public void m301CamerasOpenTheirOwnScreen() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        door.setModel("M301", 6);
        // The intent from tapLive(0) is started here directly as MediaM301Activity.
        MediaM301Activity media = start(MediaM301Activity.class, fx.tapLive(0));
        waitFor(() -> media.findViewById(R.id.pb_wait_video).getVisibility() == View.GONE);

        click(media.findViewById(R.id.img_ctrl_light));
        // The success toast confirms that the fake device answered the light setting chosen in the
        // popup.
        click(popup().findViewById(R.id.img_ctrl_light_auto));
        settle();
        assertEquals(media.getString(R.string.setting_set_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * getDeclaredField throws NoSuchFieldException if SurfaceMonitor has no field named
     * frameBitmap.
     */
    private static Bitmap shownFrame(View surface) throws Exception {
        Field frame = SurfaceMonitor.class.getDeclaredField("frameBitmap");
        frame.setAccessible(true);
        return (Bitmap) frame.get(surface);
    }
}
