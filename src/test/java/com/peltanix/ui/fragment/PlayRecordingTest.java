/*
 * Checks that tapping the first tile in the recordings tab of the manage screen (tab 1) opens
 * EventShowRecordActivity on the first recording file LocalMedia gives for the camera. The test
 * saves a camera, reads the first tile's time from the adapter, and taps the tile. It then checks
 * the player's video path, that playback was started, that the title shows that time, and that the
 * play button is selected.
 */
package com.peltanix.ui.fragment;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltanix.ui.activity.EventShowRecordActivity;
import com.peltanix.ui.activity.YsxMainActivity;
import com.peltanix.ui.bean.EventInfo;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import io.zendavel.joylite.R;

/** Play a recording kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordingTest {

    private static final String DOOR = "FAKEUID0000000000551";

    @Rule
    public final LocalMedia media = new LocalMedia();

    @Test
    public void aRecordingTileOpensThePlayer() throws Exception {
        saveCamera("Door", DOOR);
        File video = LocalMedia.recording(DOOR)[0];
        YsxMainActivity main = LocalMedia.openManageTab(1);
        GridView grid = main.findViewById(R.id.gv_event);
        // The time is read from the adapter before the tap, so the player's title can be compared
        // with what the tile held.
        String time = ((EventInfo) grid.getAdapter().getItem(0)).getmTime();

        tapItem(grid, 0);
        EventShowRecordActivity player = open(EventShowRecordActivity.class);

        VideoView videoView = player.findViewById(R.id.vv_record);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(video.getPath(), shadow.getVideoPath());
        // START is the state ShadowVideoView records when start() is called, so this shows
        // playback was requested. No frames are decoded.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(time, ((TextView) player.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(player.findViewById(R.id.img_record_play).isSelected());
    }
}
