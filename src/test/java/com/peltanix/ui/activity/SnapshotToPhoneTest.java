package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.peltanix.utils.PathUtil;

import java.io.File;
import java.io.FileInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** J17: save a still of the live picture on the phone. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotToPhoneTest {

    private LiveViewFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new LiveViewFixture();
    }

    @After
    public void tearDown() {
        fx.close();
    }

    @Test
    public void aJpegLandsInTheSnapshotFolder() throws Exception {
        fx.saveCamera(LiveViewFixture.UID, "Door");
        MediaActivity media = fx.openLive(0);
        String stored = media.getString(R.string.list_the_snapshot_has_been_stored);

        fx.click(media.findViewById(R.id.img_ctrl_snapshot));
        fx.waitFor(() -> stored.equals(ShadowToast.getTextOfLatestToast()), 5000);

        File[] files = snapshotFolder().listFiles();
        assertEquals(1, files.length);
        try (FileInputStream in = new FileInputStream(files[0])) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        assertTrue(media.findViewById(R.id.img_ctrl_snapshot).isEnabled());
    }

    @Test
    public void withLittleFreeSpaceNothingIsTaken() throws Exception {
        fx.saveCamera(LiveViewFixture.UID, "Door");
        MediaActivity media = fx.openLive(0);
        fx.setFreeMegabytes(99);

        fx.click(media.findViewById(R.id.img_ctrl_snapshot));
        fx.settle();

        assertEquals(media.getString(R.string.list_media_toast_storage_space_less), ShadowToast.getTextOfLatestToast());
        File folder = snapshotFolder();
        assertTrue(!folder.exists() || folder.listFiles().length == 0);
    }

    @Test
    public void theSnapshotWaitsForTheStoragePermission() throws Exception {
        fx.saveCamera(LiveViewFixture.UID, "Door");
        shadowOf(fx.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaActivity media = fx.openLive(0);

        fx.click(media.findViewById(R.id.img_ctrl_snapshot));
        fx.settle();
        assertFalse(snapshotFolder().exists() && snapshotFolder().listFiles().length > 0);
        shadowOf(fx.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        String stored = media.getString(R.string.list_the_snapshot_has_been_stored);
        fx.waitFor(() -> stored.equals(ShadowToast.getTextOfLatestToast()), 5000);

        assertEquals(1, snapshotFolder().listFiles().length);
    }

    private File snapshotFolder() {
        return new File(PathUtil.getSDFilePath(fx.app) + "/Snapshot/" + LiveViewFixture.UID);
    }
}
