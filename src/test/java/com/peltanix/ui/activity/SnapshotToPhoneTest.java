/*
 * Checks the snapshot button on the live view. Each test saves the camera, opens its live screen
 * through the fixture and presses snapshot. The file is expected in a folder under the app's SD
 * path named Snapshot and then the camera UID. The tests cover a normal save, a refusal when free
 * space is low, and a save that waits until the storage permission is granted.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.peltanix.utils.PathUtil;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** Save a still of the live picture on the phone. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotToPhoneTest {

    @Rule
    public final LiveViewFixture fx = new LiveViewFixture();

    @Test
    public void aJpegLandsInTheSnapshotFolder() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        String stored = media.getString(R.string.list_the_snapshot_has_been_stored);

        click(media.findViewById(R.id.img_ctrl_snapshot));
        // The stored toast marks the moment the file is written, and waiting for it keeps the
        // folder from being read too early.
        waitFor(() -> stored.equals(ShadowToast.getTextOfLatestToast()));

        File[] files = snapshotFolder().listFiles();
        assertEquals(1, files.length);
        try (FileInputStream in = new FileInputStream(files[0])) {
            // A JPEG file starts with the bytes 0xFF 0xD8, so these two reads show that the saved
            // file is a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // The snapshot button is enabled again once the save has finished.
        assertTrue(media.findViewById(R.id.img_ctrl_snapshot).isEnabled());
    }

    @Test
    public void withLittleFreeSpaceNothingIsTaken() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        // With only 99 MB free, the click must be refused with the low-space toast and no file
        // written.
        fx.setFreeMegabytes(99);

        click(media.findViewById(R.id.img_ctrl_snapshot));
        settle();

        assertEquals(media.getString(R.string.list_media_toast_storage_space_less), ShadowToast.getTextOfLatestToast());
        File folder = snapshotFolder();
        // The folder may never have been created, so either a missing folder or an empty one
        // passes.
        assertTrue(!folder.exists() || folder.listFiles().length == 0);
    }

    @Test
    public void theSnapshotWaitsForTheStoragePermission() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        // The permission is denied before the live screen opens, so the first click finds it
        // missing.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaActivity media = fx.openLive(0);

        click(media.findViewById(R.id.img_ctrl_snapshot));
        settle();
        assertFalse(snapshotFolder().exists() && snapshotFolder().listFiles().length > 0);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED; this replays the system's answer so
        // the snapshot that was held back goes ahead.
        media.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        String stored = media.getString(R.string.list_the_snapshot_has_been_stored);
        waitFor(() -> stored.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, snapshotFolder().listFiles().length);
    }

    private File snapshotFolder() {
        // Snapshots are kept per camera, under the app's SD file path.
        return new File(PathUtil.getSDFilePath(app()) + "/Snapshot/" + LiveViewFixture.UID);
    }
}
