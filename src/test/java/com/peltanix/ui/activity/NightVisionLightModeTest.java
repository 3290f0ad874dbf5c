/*
 * Tests the night-vision controls on the live screen, which depend on the model the camera
 * reports. A camera reported as FAKE-L1 type 5 shows the light-mode button but no lamp; choosing
 * the common mode sends 11, is confirmed by toast, and is shown selected when the popup opens
 * again. Model M103 type 0 shows the lamp and the infrared button; the second infrared option
 * sends 2, and tapping the lamp flips its state and sends 1 or 0 to match. valueSent reads the
 * last request of a message type.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tutk.IOTC.Packet;
import com.tutk.IOTC.fake.FakeDevice;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** Night-vision and light mode, and the fill lamp, from the live screen. */
@RunWith(RobolectricTestRunner.class)
public class NightVisionLightModeTest {

    /**
     * Message types for the infrared or light mode and for the lamp; LightSettingsTest checks the
     * same two types.
     */
    private static final int SET_IR = 1620;
    private static final int SET_LAMP = 1626;

    @Rule
    public final LiveViewFixture fx = new LiveViewFixture();

    @Test
    public void aLightModeIsSentAndConfirmed() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        // Set before openLive so the live screen builds its controls for this model.
        door.setModel("FAKE-L1", 5);
        MediaActivity media = fx.openLive(0);
        assertEquals(View.VISIBLE, media.findViewById(R.id.ly_ctrl_light).getVisibility());
        assertFalse(media.findViewById(R.id.img_ctrl_lamp).isShown());

        click(media.findViewById(R.id.img_ctrl_light));
        click(popup().findViewById(R.id.img_ctrl_light_common));
        settle();

        // The common light mode goes out as 11 in the int at offset 4.
        assertEquals(11, valueSent(door, SET_IR));
        // showedToast matches any toast shown so far, so both the mode name and the later success
        // toast are checked.
        assertTrue(ShadowToast.showedToast(media.getString(R.string.list_normal_light_mode)));
        assertEquals(media.getString(R.string.setting_set_success), ShadowToast.getTextOfLatestToast());
        click(media.findViewById(R.id.img_ctrl_light));
        assertTrue(popup().findViewById(R.id.img_ctrl_light_common).isSelected());
    }

    @Test
    public void infraredModeAndLampOnFourResolutionModels() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        door.setModel("M103", 0);
        MediaActivity media = fx.openLive(0);
        View lamp = media.findViewById(R.id.img_ctrl_lamp);
        assertTrue(lamp.isShown());

        click(media.findViewById(R.id.img_ctrl_infrared));
        click(popup().findViewById(R.id.img_ctrl_infrared_2));
        settle();
        assertEquals(2, valueSent(door, SET_IR));
        assertEquals(media.getString(R.string.setting_set_success), ShadowToast.getTextOfLatestToast());

        // Cleared so the success toast checked below must come from the lamp change and not the
        // infrared one.
        ShadowToast.reset();
        // The lamp's starting state is not fixed here, so the expected value is derived from it:
        // off gives 1, on gives 0.
        boolean wasOn = lamp.isSelected();
        click(lamp);
        settle();
        assertEquals(!wasOn, lamp.isSelected());
        assertEquals(wasOn ? 0 : 1, valueSent(door, SET_LAMP));
        assertEquals(media.getString(R.string.setting_set_success), ShadowToast.getTextOfLatestToast());
    }

    /** The value of the last set request of a type (an int at 4, after the channel). */
    private static int valueSent(FakeDevice device, int type) {
        List<FakeDevice.Msg> sent = sent(device, type);
        // Takes the last message so earlier requests of the same type are ignored; if none was
        // sent, get(-1) throws and the test fails.
        return Packet.byteArrayToInt_Little(sent.get(sent.size() - 1).data, 4);
    }
}
