package com.peltanix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltanix.ui.activity.EventShowRecordActivity;
import com.peltanix.ui.activity.YsxMainActivity;
import com.peltanix.ui.bean.EventInfo;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import io.zendavel.joylite.R;

/** J55: play a recording kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PlayRecordingTest {

    private static final String DOOR = "FAKEUID0000000000551";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        LocalMedia.setUp(storage.getRoot());
    }

    @After
    public void tearDown() {
        LocalMedia.tearDown();
    }

    @Test
    public void aRecordingTileOpensThePlayer() throws Exception {
        LocalMedia.saveCamera("Door", DOOR);
        File video = LocalMedia.recording(DOOR)[0];
        YsxMainActivity main = LocalMedia.openManageTab(1);
        GridView grid = main.findViewById(R.id.gv_event);
        String time = ((EventInfo) grid.getAdapter().getItem(0)).getmTime();

        LocalMedia.tap(grid, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(EventShowRecordActivity.class.getName(), open.getComponent().getClassName());
        EventShowRecordActivity player = Robolectric.buildActivity(EventShowRecordActivity.class, open).setup().get();

        VideoView videoView = player.findViewById(R.id.vv_record);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(video.getPath(), shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(time, ((TextView) player.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(player.findViewById(R.id.img_record_play).isSelected());
    }
}
