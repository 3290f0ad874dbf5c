/*
 * Checks the camera's sound settings: the microphone toggle, the voice-prompt toggle and the
 * volume slider. The first test changes all three, checks the values the rig recorded, and reopens
 * the screen to see them read back. The second reports the camera model as G208 and checks that
 * only the microphone toggle is shown.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {

    @Rule
    public final CamSettingsRig rig = new CamSettingsRig();

    @Test
    public void microphoneVoicePromptsAndVolumeReachTheCameraAndShowOnReopen() throws Exception {
        SetCamActivity setCam = rig.openFromRow();
        SetVoiceActivity voice = CamSettingsRig.click(setCam, R.id.ly_voice_set, SetVoiceActivity.class);
        ToggleButton mic = voice.findViewById(R.id.toggle_btn_cam_microphone);
        ToggleButton prompts = voice.findViewById(R.id.toggle_btn_cam_voice_prompt);
        SeekBar volume = voice.findViewById(R.id.seekbar_cam_voice);
        assertTrue(mic.isChecked());
        assertTrue(prompts.isChecked());
        // The starting state before any change is both toggles on and the volume at 60.
        assertEquals(60, volume.getProgress());

        mic.performClick();
        // Each change is given time to finish before the next one starts, so the three sends don't
        // overlap.
        waitSeconds(3);
        prompts.performClick();
        waitSeconds(3);
        // A drag to 30, then the finger lifts.
        volume.setProgress(30);
        // setProgress only moves the slider, so the stop callback is called by hand on the
        // listener that shadowOf returns.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        waitSeconds(3);

        // Turning off the microphone and the prompts gives 0 for each, and the volume gives 30.
        assertEquals(0, rig.lastInt(1622, 4));
        assertEquals(0, rig.lastInt(1624, 4));
        assertEquals(30, rig.lastInt(1628, 4));
        CamSettingsRig.back(voice);
        CamSettingsRig.back(setCam);
        voice = CamSettingsRig.click(rig.openFromRow(), R.id.ly_voice_set, SetVoiceActivity.class);
        assertFalse(((ToggleButton) voice.findViewById(R.id.toggle_btn_cam_microphone)).isChecked());
        assertFalse(((ToggleButton) voice.findViewById(R.id.toggle_btn_cam_voice_prompt)).isChecked());
        assertEquals(30, ((SeekBar) voice.findViewById(R.id.seekbar_cam_voice)).getProgress());
    }

    @Test
    public void aG208HasNeitherVoicePromptsNorVolume() throws Exception {
        // The model is reported before the voice screen is opened, and that screen must then hide
        // the prompt toggle and the volume slider.
        rig.reportModel("G208", 1);
        SetVoiceActivity voice = CamSettingsRig.click(rig.openFromRow(), R.id.ly_voice_set, SetVoiceActivity.class);
        // isShown is true only when the view and all of its ancestors are visible, so hidden
        // parents count too.
        assertTrue(voice.findViewById(R.id.toggle_btn_cam_microphone).isShown());
        assertFalse(voice.findViewById(R.id.toggle_btn_cam_voice_prompt).isShown());
        assertFalse(voice.findViewById(R.id.seekbar_cam_voice).isShown());
    }
}
