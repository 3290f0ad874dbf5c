/*
 * Tests the talk button of the live screen, using touches sent through LiveViewFixture and the
 * talk state the FakeDevice reports. A long hold keeps talking on while the button is down and
 * shows a level image. A press released at once only shows a hint toast. A denied RECORD_AUDIO
 * permission leads to a permission request and, on denial, a toast. With model G208 the voice
 * controls are gone.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tutk.IOTC.fake.FakeDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** Hold the talk button to speak through the camera. */
@RunWith(RobolectricTestRunner.class)
public class PushToTalkTest {

    @Rule
    public final LiveViewFixture fx = new LiveViewFixture();

    @Test
    public void holdingTheButtonSpeaksThroughTheCamera() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        View talk = media.findViewById(R.id.img_ctrl_talk);
        ImageView level = media.findViewById(R.id.img_show_talk_level);

        fx.touch(talk, MotionEvent.ACTION_DOWN);
        // Talking starts on the press itself, before any idling.
        assertTrue(door.isTalking());
        assertEquals(View.VISIBLE, level.getVisibility());
        // The level image is filled in after the press rather than at once, so the test waits for
        // a drawable.
        waitFor(() -> level.getDrawable() != null);

        // Holding for two and a half seconds makes this a long press, so the release must not
        // bring the hold-hint toast that a short press gets.
        idleFor(2500);
        fx.touch(talk, MotionEvent.ACTION_UP);
        assertFalse(door.isTalking());
        assertEquals(View.GONE, level.getVisibility());
        // No toast at all means the hint was not shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShortPressOnlyShowsTheHoldHint() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        View talk = media.findViewById(R.id.img_ctrl_talk);

        fx.touch(talk, MotionEvent.ACTION_DOWN);
        fx.touch(talk, MotionEvent.ACTION_UP);

        assertEquals(media.getString(R.string.list_live_hold_talk_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheMicrophoneNothingIsSent() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        // Denied before the live screen opens, so the press must ask for the permission instead of
        // talking.
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MediaActivity media = fx.openLive(0);

        fx.touch(media.findViewById(R.id.img_ctrl_talk), MotionEvent.ACTION_DOWN);
        assertFalse(door.isTalking());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(media).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer the request, so the denial is delivered by hand with result
        // -1, the value of PackageManager.PERMISSION_DENIED.
        media.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});

        assertEquals(media.getString(R.string.addcamera_to_open_micro_author_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modelsWithoutASpeakerHaveNoTalkButton() throws Exception {
        // With model G208 the whole voice control row is GONE, not merely hidden.
        saveCamera("Door", LiveViewFixture.UID).setModel("G208", 1);
        MediaActivity media = fx.openLive(0);

        assertEquals(View.GONE, media.findViewById(R.id.ly_voice_ctrl).getVisibility());
    }
}
