package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static com.peltanix.ui.activity.MessagePlaybackSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.util.ScreenUtils;
import com.peltanix.utils.PathUtil;
import com.tutk.IOTC.fake.FakeDevice;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** The day's SD recordings on the timeline; dragging it plays the chosen minute; snapshots go to the phone. */
@RunWith(RobolectricTestRunner.class)
public class SDCardTimelineTest {

    @Rule
    public final AppRun run = new AppRun();

    /** Drags the timeline by the given number of minutes (positive: earlier) and lets it settle. */
    private static void drag(View timeline, int minutes, int pixelsPerMinute) throws Exception {
        // All three events share one timestamp and only x moves, by minutes × pixelsPerMinute.
        // Example: 1 minute at density 3 is 12 px.
        long t = SystemClock.uptimeMillis();
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500 + minutes * pixelsPerMinute, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 500 + minutes * pixelsPerMinute, 10, 0));
        // the timeline reports the time once it has been still for a second
        idleFor(1500);
        // Both scheduled time and wall-clock time move on, so the one-second stillness passes
        // whichever of the two the timeline reads.
        Thread.sleep(1300);
        settle();
        idleFor(1000);
    }

    @Test
    public void theDaysRecordingsPlayFromTheMinuteTheTimelineIsDraggedTo() throws Exception {
        playsFromTheDraggedMinute(null, SDRecordActivity.class);
    }

    @Test
    public void anM301CameraGetsItsOwnTimelineScreen() throws Exception {
        playsFromTheDraggedMinute("M301", SDRecordM301Activity.class);
    }

    private void playsFromTheDraggedMinute(String model, Class<? extends BaseActivity> screenClass) throws Exception {
        // the stand-in holds recordings of 20 min from an hour ago and of 10 min from 20 min ago
        long latest = (System.currentTimeMillis() / 60000 - 20) * 60000;
        FakeDevice camera = saveCamera("Door", UID);
        // latest is the start of the minute 20 minutes ago, in milliseconds. This adds a 10-minute
        // recording two days earlier, in seconds.
        camera.addRecording(latest / 1000 - 2 * 24 * 3600, 10);
        YsxMainActivity main = startMain();
        if (model != null) {
            // the model the camera reported in its device info
            DeviceManager.getDeviceManager().getDeviceByUidFromList(UID).setDeviceType(model);
        }
        ListView cameras = main.findViewById(R.id.lv_device);
        // Robolectric does not lay out list rows by itself; this creates them so getChildAt(0)
        // exists.
        shadowOf(cameras).populateItems();
        click(cameras.getChildAt(0).findViewById(R.id.ly_sd_playback));
        BaseActivity screen = open(screenClass);

        // playback starts at the last but one minute of the day's recordings
        waitFor(() -> playbackStarts(camera).size() == 1);
        // The latest recording covers minutes 0 to 9 after latest, so the last but one minute is
        // latest + 8 minutes.
        assertEquals(latest + 8 * 60000, (long) playbackStarts(camera).get(0));
        idleFor(1000);

        View timeline = screen.findViewById(R.id.img_time_panel_bg);
        // Timeline scale is 4 px per minute times density; density 2 gives 8 px.
        int pixelsPerMinute = 4 * ScreenUtils.getScreenDensity(screen);
        drag(timeline, 1, pixelsPerMinute);
        List<Long> starts = playbackStarts(camera);
        assertEquals(2, starts.size());
        // One minute earlier restarts playback at latest + 7 minutes.
        assertEquals(latest + 7 * 60000, (long) starts.get(1));

        // a minute between the recordings has nothing to play
        drag(timeline, 10, pixelsPerMinute);
        assertEquals(2, playbackStarts(camera).size());

        // Storage is made writable, mounted and roomy before the snapshot.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        click(screen.findViewById(R.id.img_ctrl_snapshot));
        waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.list_the_snapshot_has_been_stored)));
        File[] shots = new File(PathUtil.getSDFilePath(screen) + "/Snapshot/" + UID).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        assertTrue(screen.findViewById(R.id.img_ctrl_snapshot).isEnabled());

        click(screen.findViewById(R.id.img_ctrl_record_play));
        waitFor(() -> !screen.findViewById(R.id.img_ctrl_record_play).isSelected());
        // Pausing playback leaves the screen open.
        assertFalse(screen.isFinishing());

        // no "next day" on the newest day; back over the day without recordings and forth again
        View nextDay = screen.findViewById(R.id.img_after_day);
        assertFalse(nextDay.isShown());
        // One day back shows the next-day button, and going forward again hides it.
        click(screen.findViewById(R.id.img_before_day));
        assertTrue(nextDay.isShown());
        click(nextDay);
        assertFalse(nextDay.isShown());
    }
}
