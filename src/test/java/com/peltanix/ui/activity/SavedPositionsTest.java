/*
 * Exercises saved camera positions on the live screen: adding one under a name, going to it, and
 * deleting one or several. Each test opens the positions grid through LiveViewFixture and uses
 * fx.addPosition and tapItem. It checks the type-1634 and type-1640 messages the FakeDevice
 * recorded, the grid's count, and the JPEG kept for each position under
 * PathUtil.getLocationPicPath. The grid holds one cell more than there are saved positions, so one
 * saved position gives a count of 2. Positions are picked out by bits of a mask: deleting cells 0
 * and 2 sends 0b101.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.peltanix.utils.PathUtil;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.fake.FakeDevice;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** Save the camera's aim with a name, go back to it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class SavedPositionsTest {

    /**
     * Message type the tests read both for saving a position (int at offset 4) and for deleting
     * positions (mask at offset 0).
     */
    private static final int LOCATION = 1634;
    /**
     * Message type read back when going to a saved position; its first int holds that position's
     * bit.
     */
    private static final int POINT_TRACK = 1640;

    @Rule
    public final LiveViewFixture fx = new LiveViewFixture();

    @Test
    public void addGoToAndDeleteAPosition() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        GridView grid = fx.openPositions(media);

        fx.addPosition(grid, "Gate");
        assertEquals(media.getString(R.string.list_save_point_success), ShadowToast.getTextOfLatestToast());
        // The little-endian int at byte 4 of the first save message is 0.
        assertEquals(0, Packet.byteArrayToInt_Little(sent(door, LOCATION).get(0).data, 4));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Gate", ((TextView) item(grid, 0).findViewById(R.id.txt_location_name)).getText().toString());
        // The picture's file name ends in an underscore, the position name and .jpeg; the file
        // must not be empty.
        File picture = new File(PathUtil.getLocationPicPath(app(), LiveViewFixture.UID), "{LocationCol[1]}_Gate.jpeg");
        assertTrue(picture.length() > 0);

        idleFor(2000);
        tapItem(grid, 0);
        settle();
        List<FakeDevice.Msg> moves = sent(door, POINT_TRACK);
        // Going to the first saved position sends mask 1, the bit of position number one.
        assertEquals(1, Packet.byteArrayToInt_Little(moves.get(moves.size() - 1).data, 0));

        click(media.findViewById(R.id.txt_location_edit));
        tapItem(grid, 0);
        click(media.findViewById(R.id.img_delete_select));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation first, and the test checks the dialog's wording.
        assertEquals(media.getString(R.string.list_delete_point_result_tips),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        click(confirm.findViewById(R.id.positive_btn));
        settle();

        assertEquals(media.getString(R.string.list_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
        // Deleting the position also removes its picture file.
        assertFalse(picture.exists());
    }

    @Test
    public void twoPositionsPickedTogetherAreDeletedTogether() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        GridView grid = fx.openPositions(media);
        addThreeAndDelete(media, grid, 0, 2);

        List<FakeDevice.Msg> deletes = sent(door, LOCATION);
        // Cells 0 and 2 hold positions one and three, so the mask is 1 + 4 = 5, written 0b101.
        assertEquals(0b101, Packet.byteArrayToInt_Little(deletes.get(deletes.size() - 1).data, 0));
        assertEquals(2, grid.getAdapter().getCount());
        // P2 moves up to the first cell once P1 and P3 are gone.
        assertEquals("P2", ((TextView) item(grid, 0).findViewById(R.id.txt_location_name)).getText().toString());
    }

    @Test
    public void aPositionAddedIntoAFreedNumberIsTheOneItsCellGoesTo() throws Exception {
        FakeDevice door = saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        GridView grid = fx.openPositions(media);
        // Deleting cell 1 frees position number two while P1 and P3 keep theirs.
        addThreeAndDelete(media, grid, 1);
        fx.addPosition(grid, "P4");
        fx.addPosition(grid, "P5");

        // P4 takes the freed second number and so sits in cell 1; going to it sends 0b10, the bit
        // of number two.
        assertEquals("P4", ((TextView) item(grid, 1).findViewById(R.id.txt_location_name)).getText().toString());
        idleFor(2000);
        tapItem(grid, 1);
        settle();
        List<FakeDevice.Msg> moves = sent(door, POINT_TRACK);
        assertEquals(0b10, Packet.byteArrayToInt_Little(moves.get(moves.size() - 1).data, 0));
    }

    @Test
    public void aStrayPictureInThePositionsFolderLeavesTheSavedOnesShown() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        fx.addPosition(fx.openPositions(media), "Gate");
        // createNewFile returns true only if no such file existed, so this also checks that the
        // odd-named picture is new before the screen is closed and opened again.
        assertTrue(new File(PathUtil.getLocationPicPath(app(), LiveViewFixture.UID), "stray_photo.jpeg").createNewFile());
        controller(media).pause().stop().destroy();

        MediaActivity again = fx.openLive(0);
        GridView grid = fx.openPositions(again);
        settle();
        // Still one saved position plus the extra cell; the stray file neither adds a cell nor
        // hides the saved one.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void aNameIsNeededAndAtMostEightPositions() throws Exception {
        saveCamera("Door", LiveViewFixture.UID);
        MediaActivity media = fx.openLive(0);
        GridView grid = fx.openPositions(media);

        idleFor(2000);
        tapItem(grid, 0);
        // With no name typed, the save button in the add popup is disabled.
        assertFalse(popup().findViewById(R.id.btn_save_location).isEnabled());
        click(popup().findViewById(R.id.img_cancel_add_location));
        for (int i = 1; i <= 8; i++) {
            fx.addPosition(grid, "P" + i);
        }

        idleFor(2000);
        // After eight positions, cell 8 is the only cell left over, and tapping it gives the limit
        // toast.
        tapItem(grid, 8);
        assertEquals(media.getString(R.string.list_up_point_tips), ShadowToast.getTextOfLatestToast());
    }

    /** Saves P1, P2 and P3, then picks the given cells in edit mode and deletes them. */
    private void addThreeAndDelete(MediaActivity media, GridView grid, int... cells) {
        // Saved one at a time in this order, P1, P2 and P3 take positions one to three, which the
        // mask checks rely on.
        for (String name : new String[]{"P1", "P2", "P3"}) {
            fx.addPosition(grid, name);
        }
        click(media.findViewById(R.id.txt_location_edit));
        for (int cell : cells) {
            tapItem(grid, cell);
        }
        // All cells picked above are deleted with one confirmation; settle lets the messages go
        // out and the grid refresh.
        click(media.findViewById(R.id.img_delete_select));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn));
        settle();
    }
}
