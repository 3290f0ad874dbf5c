/*
 * Drives one flow from start to end under Robolectric: a camera saved locally, a login whose
 * account has that camera in the cloud, and one motion event registered on CloudServer with a
 * short video body. The messages screen must list exactly that event. Tapping it opens
 * MessageCloudRecordActivity, whose VideoView must get a local file holding the same bytes.
 * Deleting there finishes that screen; its result is handed back by hand to the messages screen,
 * which must then show an empty list.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static com.peltanix.ui.activity.MessagePlaybackSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.VideoView;

import com.nordavik.Library.model.EventMsg;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;

/** Logged in, a camera's messages come from the cloud; an event opens, plays and is deleted. */
@RunWith(RobolectricTestRunner.class)
public class OpenCloudEventTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void aCloudEventOpensFromTheMessagesPlaysAndIsDeleted() throws Exception {
        saveCamera("Door", UID);
        YsxMainActivity main = startMain();
        logInWithCameraInTheCloud();
        byte[] video = "fake mp4".getBytes("US-ASCII");
        // Event time in epoch seconds, one hour before now.
        long time = System.currentTimeMillis() / 1000 - 3600;
        String eventId = CloudServer.addEvent(UID, time, 1, "motion", null, video);

        MessageActivity messages = openMessages(main).get();
        ListView list = messages.findViewById(R.id.lv_event_message);
        waitFor(() -> list.getCount() == 1);
        assertEquals(eventId, ((EventMsg) list.getItemAtPosition(0)).getEventID());

        clickRow(list, 0);
        MessageCloudRecordActivity event = open(MessageCloudRecordActivity.class);
        VideoView videoView = event.findViewById(R.id.vv_video);
        waitFor(() -> shadowOf(videoView).getVideoPath() != null);
        assertArrayEquals(video, Files.readAllBytes(new File(shadowOf(videoView).getVideoPath()).toPath()));

        click(event.findViewById(R.id.text_delete));
        alertOk();
        waitFor(() -> event.isFinishing());
        ShadowActivity shadow = shadowOf(event);
        // Robolectric does not deliver activity results by itself, so the deleting screen's result
        // code and intent are fed to the messages screen against the intent it started; only after
        // this does the list count drop to zero.
        shadowOf(messages).receiveResult(shadowOf(messages).getNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(0, list.getCount());
    }
}
