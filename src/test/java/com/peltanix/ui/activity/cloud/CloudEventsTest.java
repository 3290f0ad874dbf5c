/*
 * Tests the cloud events path: from a camera row's cloud button to a list of days, then a grid of
 * one day's events, then playback with download and delete. Before each test the default time zone
 * is set to UTC and restored afterwards. A Door camera is saved and added to the cloud server with
 * a MAC address, the main screen is started and the camera is connected. The first test signs in,
 * opens cloud for the camera, adds three events across two days, and goes through play, save and
 * delete. The second checks the alerts shown when not signed in, when cloud recording is off, and
 * when the camera belongs to another account.
 */
package com.peltanix.ui.activity.cloud;

import static com.peltanix.ui.activity.AppRun.*;
import static com.peltanix.ui.activity.cloud.CloudTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltanix.ui.activity.AppRun;
import com.peltanix.ui.activity.YsxMainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;

/** A camera's cloud events by day: play, download, delete. */
@RunWith(RobolectricTestRunner.class)
public class CloudEventsTest {

    /**
     * Seconds in a day, 86400; all event times here are Unix seconds.
     */
    private static final long DAY = 24 * 3600;

    @Rule
    public final AppRun run = new AppRun();

    private TimeZone zone;
    private YsxMainActivity main;

    @Before
    public void setUp() throws Exception {
        // the phone's zone is the camera's (GMT+00:00), so both count the same days
        zone = TimeZone.getDefault();
        // TimeZone.setDefault is global to the JVM, so tearDown puts the saved zone back for the
        // tests that run after this one.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Makes the app see external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveCamera("Door", UID);
        CloudServer.addCamera(UID, "AA:BB:CC:DD:EE:FF");
        main = startMain();
        connected(UID);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Builds a small 16×9 JPEG at quality 80 to serve as each event's image.
        Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    private CloudEventActivity cloudEvents() {
        View cloud = row(main, 0).findViewById(R.id.ly_camera_cloud);
        // The cloud button must be visible on the row before it is clicked.
        assertEquals(View.VISIBLE, cloud.getVisibility());
        click(cloud);
        return open(CloudEventActivity.class);
    }

    @Test
    public void listsEventsByDayAndPlaysSavesAndDeletesOne() throws Exception {
        signedIn("fay@example.com", "secret1");
        openCloud(UID);
        // Integer division drops the part of today that has passed, giving midnight UTC in
        // seconds; for example, 1000000 / 86400 = 11, and 11 × 86400 = 950400.
        long today = System.currentTimeMillis() / 1000 / DAY * DAY;
        // older is noon two days back and newer is noon one day back, so each falls well inside
        // its own day and exactly two day rows appear.
        long older = today - 2 * DAY + 12 * 3600;
        long newer = today - DAY + 12 * 3600;
        byte[] image = jpeg();
        byte[] video = "mp4 bytes of the first clip".getBytes();
        CloudServer.addEvent(UID, older, 1, "motion", image, video);
        // This event is ten minutes after the first, on the same day, so the older day counts 2.
        CloudServer.addEvent(UID, older + 600, 1, "motion", image, "second clip".getBytes());
        CloudServer.addEvent(UID, newer, 1, "motion", image, "third clip".getBytes());

        CloudEventActivity days = cloudEvents();
        ListView dayList = days.findViewById(R.id.listView_cloud_event);
        waitFor(() -> dayList.getAdapter().getCount() == 2);
        SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
        // Row 1 is the older day, which means the list puts the newer day first.
        View dayRow = item(dayList, 1);
        assertEquals(ymd.format(new Date(older * 1000)), ((TextView) dayRow.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("2", ((TextView) dayRow.findViewById(R.id.tv_count)).getText().toString());

        click(dayRow.findViewById(R.id.rl_inner_content));
        CloudEventInfoActivity info = open(CloudEventInfoActivity.class);
        GridView grid = info.findViewById(R.id.gv_event);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // Grid item 1 plays the first clip, as the bytes checked below show; the started intent is
        // kept so its result can be handed back later.
        grid.performItemClick(item(grid, 1), 1, 1);
        Intent started = shadowOf(info).peekNextStartedActivityForResult().intent;
        CloudEventPlaybackActivity playback = open(CloudEventPlaybackActivity.class);

        VideoView player = playback.findViewById(R.id.vv_video);
        // The player's path is only set after the clip has been fetched, so the test waits for it.
        waitFor(() -> shadowOf(player).getVideoPath() != null);
        File played = new File(shadowOf(player).getVideoPath());
        assertArrayEquals(video, Files.readAllBytes(played.toPath()));

        click(playback.findViewById(R.id.text_download));
        waitFor(() -> text(R.string.setting_cloud_video_save_success_tips).equals(toast()));
        // getCloudRecordPath builds the save path from the camera UID and the event time in
        // milliseconds, older * 1000.
        File saved = new File(com.peltanix.utils.PathUtil.getCloudRecordPath(playback, UID, older * 1000)[0]);
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));

        click(playback.findViewById(R.id.text_delete));
        assertEquals(text(R.string.my_sure_delete_cloud_video), alertMessage());
        alertOk();
        waitFor(playback::isFinishing);
        assertEquals(2, shadowOf(playback).getResultCode());
        // The result, code 2 after the delete, is passed back to the info screen by hand, and the
        // grid must then drop to one event.
        shadowOf(info).receiveResult(started, 2, shadowOf(playback).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());

        click(info.findViewById(R.id.img_title_back));
        assertTrue(info.isFinishing());
    }

    @Test
    public void aCameraWithoutCloudRecordingOnThisAccountShowsWhy() throws Exception {
        // When not signed in, the cloud button shows a sign-in alert.
        cloudEvents();
        assertEquals(text(R.string.setting_cloud_please_login_tips), alertMessage());

        signedIn("hal@example.com", "secret1");
        // When signed in but with cloud never opened for the camera, the alert asks the user to
        // turn on cloud recording.
        cloudEvents();
        waitFor(() -> text(R.string.setting_cloud_recoder_open_tips).equals(alertMessage()));

        // Cloud is opened under the second account and then a third account signs in, so the alert
        // must name the account the camera is tied to.
        openCloud(UID);
        signedIn("ivy@example.com", "secret1");
        cloudEvents();
        waitFor(() -> String.format(text(R.string.setting_select_cloud_Device_Associate), "hal@example.com")
                .equals(alertMessage()));
    }
}
