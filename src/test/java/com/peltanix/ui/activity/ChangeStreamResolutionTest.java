/*
 * Drives the live screen's resolution control under Robolectric. It opens live view on a saved
 * camera, taps the resolution button, picks the one option in the popup, and checks both the
 * request the camera received and the button's new icon. The second test takes the camera offline
 * between opening the popup and choosing, then advances the clock 30 seconds to reach the failure
 * toast and the closed wait dialog. Icons are compared by the drawable resource they were created
 * from, through icon().
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;

import com.tutk.IOTC.fake.FakeDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** Switch the live stream between its two resolutions. */
@RunWith(RobolectricTestRunner.class)
public class ChangeStreamResolutionTest {

    @Rule
    public final LiveViewFixture fx = new LiveViewFixture();

    @Test
    public void choosing720pChangesTheStreamAndTheIcon() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        ImageView button = media.findViewById(R.id.img_ctrl_resolution);
        // The button starts on the 1080p icon, and the popup then offers the 720p one as the
        // choice.
        assertEquals(R.drawable.video_icon_resolution_1080p, icon(button));

        click(button);
        ImageView option = popup().findViewById(R.id.popup_ctrl_resolution);
        assertEquals(R.drawable.video_icon_resolution_720p, icon(option));
        click(option);
        // the camera may answer before this line, so the wait dialog may already be closed
        Dialog wait = ShadowDialog.getLatestDialog();
        assertNotNull(wait);
        waitFor(() -> !wait.isShowing());

        // The byte at offset 4 of the first type-800 message the camera received must be 4.
        assertEquals(4, sent(door, 800).get(0).data[4]);
        assertEquals(R.drawable.video_icon_resolution_720p, icon(button));
    }

    @Test
    public void noAnswerWithin30SecondsFails() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);

        click(media.findViewById(R.id.img_ctrl_resolution));
        // Going offline after the popup opens but before the choice leaves the request with no
        // answer.
        door.setOnline(false);
        click(popup().findViewById(R.id.popup_ctrl_resolution));
        // Advances the clock through the whole 30-second limit so the timeout path runs.
        idleFor(30000);

        assertEquals(media.getString(R.string.setting_set_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reads the resource id the ImageView's drawable was created from, so icons compare by id.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
