/*
 * Checks recording live video to the phone. The record button starts a clock and becomes selected;
 * a second click stops it, shows the stored toast and leaves exactly one .mp4 and one thumbnail in
 * the camera's folders. folder() builds those paths from PathUtil's SD path, a kind such as
 * /Record/ and the camera UID. A second test sets free space to 300 MB and expects a refusal toast
 * with the button left unselected.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.peltanix.utils.PathUtil;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** Record the live video to an MP4 on the phone. */
@RunWith(RobolectricTestRunner.class)
public class RecordToPhoneTest {

    @Rule
    public final LiveViewFixture fx = new LiveViewFixture();

    @Test
    public void startAndStopLeaveAnMp4InTheRecordFolder() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        View record = media.findViewById(R.id.img_ctrl_record);
        TextView clock = media.findViewById(R.id.txt_clock_num);

        click(record);
        // Waits for the clock text to start with 00:, which shows recording is running, before
        // checking the selected state.
        waitFor(() -> clock.getText().toString().startsWith("00:"));
        assertTrue(record.isSelected());
        assertEquals(View.VISIBLE, media.findViewById(R.id.ly_clock).getVisibility());

        String stored = media.getString(R.string.list_videos_stored);
        click(record);
        waitFor(() -> stored.equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(record.isSelected());
        File[] videos = folder("/Record/").listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(videos[0])) {
            in.read(head);
        }
        // An MP4 file has the box type ftyp in bytes 4 to 7, right after the 4-byte box size, so
        // the first 8 bytes are enough to tell an MP4 from an empty or other file.
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        assertEquals(1, folder("/RecThumb/").listFiles().length);
    }

    @Test
    public void startingNeedsMoreThan300FreeMegabytes() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        // Exactly 300 is refused, so starting needs more than 300 MB free.
        fx.setFreeMegabytes(300);

        click(media.findViewById(R.id.img_ctrl_record));
        settle();

        assertEquals(media.getString(R.string.list_media_toast_storage_space_less), ShadowToast.getTextOfLatestToast());
        assertFalse(media.findViewById(R.id.img_ctrl_record).isSelected());
    }

    /**
     * For example, kind /Record/ gives the SD path, then /Record/, then the UID.
     */
    private File folder(String kind) {
        return new File(PathUtil.getSDFilePath(app()) + kind + LiveViewFixture.UID);
    }
}
