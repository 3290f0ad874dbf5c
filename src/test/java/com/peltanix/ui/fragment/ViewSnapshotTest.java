/*
 * Checks that a snapshot tapped in tab 2 of the manage screen opens in a full-screen paging viewer
 * on that same snapshot. It also checks that the share button sends that file to the system share
 * sheet. The test makes two snapshots for one camera, a minute apart, and taps the older one. It
 * then checks the pager's page count and current page, and waits for the page image to load.
 * Finally it unwraps the chooser intent started by the share click and compares the shared
 * stream's length with the file's.
 */
package com.peltanix.ui.fragment;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.peltanix.ui.activity.EventShowSnapshotActivity;
import com.peltanix.ui.activity.YsxMainActivity;

import java.io.File;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

/** Open a kept snapshot full screen and share it. */
@RunWith(RobolectricTestRunner.class)
public class ViewSnapshotTest {

    private static final String DOOR = "FAKEUID0000000000541";

    @Rule
    public final LocalMedia media = new LocalMedia();

    @Test
    public void aSnapshotOpensFullScreenAndGoesToTheShareSheet() throws Exception {
        saveCamera("Door", DOOR);
        long now = System.currentTimeMillis();
        // Only the older file is kept, because it is the one tapped and shared. Its time of 60 s
        // before now, against 1 s for the other, puts it second in the newest-first order.
        File older = LocalMedia.snapshot(DOOR, now - 60000);
        LocalMedia.snapshot(DOOR, now - 1000);
        YsxMainActivity main = LocalMedia.openManageTab(2);

        // newest first, so the older snapshot is the second tile
        tapItem(main.findViewById(R.id.gv_event), 1);
        EventShowSnapshotActivity viewer = open(EventShowSnapshotActivity.class);
        ViewPager pager = viewer.findViewById(R.id.viewpager_snapshot);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 matches the tapped tile, so the viewer opens on the tapped snapshot and not on
        // the first page.
        assertEquals(1, pager.getCurrentItem());
        // The page is looked up by the Integer tag 1, the same number as its position in the
        // pager.
        ImageView page = pager.findViewWithTag(1).findViewById(R.id.zoom_img_show_snapshot);
        // The drawable is not set at once, so the test waits for it before the assertion.
        waitFor(() -> page.getDrawable() != null);
        assertNotNull(page.getDrawable());

        viewer.findViewById(R.id.img_snapshot_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading through the content resolver shows the shared URI can be opened. Comparing byte
        // counts ties it to the older file.
        try (InputStream in = viewer.getContentResolver().openInputStream(shared)) {
            assertEquals(older.length(), in.readAllBytes().length);
        }
    }
}
