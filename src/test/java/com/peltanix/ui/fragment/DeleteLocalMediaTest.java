/*
 * Checks deleting kept media from the manage tab. A snapshot and a recording with its thumbnail
 * are written for one saved camera, then edit mode, select all, delete and the confirm dialog are
 * used in that order. Afterwards the three files must be gone and the grid empty. A media scanner
 * broadcast must also have been sent for exactly the deleted files.
 */
package com.peltanix.ui.fragment;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.peltanix.ui.activity.YsxMainActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.zendavel.joylite.R;

/** Delete kept snapshots and recordings. */
@RunWith(RobolectricTestRunner.class)
public class DeleteLocalMediaTest {

    private static final String DOOR = "FAKEUID0000000000561";

    @Rule
    public final LocalMedia media = new LocalMedia();

    @Test
    public void selectedMediaAndThumbnailsAreDeletedOnConfirm() throws Exception {
        saveCamera("Door", DOOR);
        File snapshot = LocalMedia.snapshot(DOOR, System.currentTimeMillis() - 1000);
        File[] recording = LocalMedia.recording(DOOR);
        // Two tiles are expected, the snapshot and the recording; the thumbnail is not a tile of
        // its own.
        YsxMainActivity main = LocalMedia.openManageTab(2);

        // the delete bar comes with the edit mode
        assertFalse(main.findViewById(R.id.img_select_all).isShown());
        // The select-all and delete buttons are hidden until edit mode is turned on, so the taps
        // must come in this order.
        click(main.findViewById(R.id.txt_edit_event));
        click(main.findViewById(R.id.img_select_all));
        click(main.findViewById(R.id.img_delete_select));
        // The confirm dialog is the latest shown, and its positive button runs the delete.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.list_sure_to_delete_selected_record),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.positive_btn).performClick();
        idle();

        assertFalse(snapshot.exists());
        assertFalse(recording[0].exists());
        assertFalse(recording[1].exists());
        assertEquals(0, LocalMedia.awaitTiles(main, 0).getCount());
        // Collects the URIs of scan broadcasts into a set, so a file scanned twice counts once; a
        // missing or extra file fails the comparison.
        Set<Uri> scanned = new HashSet<>();
        for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) {
                scanned.add(sent.getData());
            }
        }
        assertEquals(Set.of(Uri.fromFile(snapshot), Uri.fromFile(recording[0]), Uri.fromFile(recording[1])), scanned);
    }
}
