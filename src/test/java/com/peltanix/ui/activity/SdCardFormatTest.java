/*
 * Drives the camera settings screens down to the SD card info screen and checks what it shows and
 * how formatting behaves. openCard makes two clicks through the rig, from the camera's settings to
 * the storage entry and then to the card screen, and both tests start from there. The first test
 * checks the shown sizes, confirms the format dialog, waits, and then checks the rig's 896 record,
 * the success toast and that free space now equals the total. The second checks that back closes
 * the screen when no format is running.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class SdCardFormatTest {

    @Rule
    public final CamSettingsRig rig = new CamSettingsRig();

    /** The camera's settings, its storage entry and the SD card's info. */
    private SDCardInfoActivity openCard() throws Exception {
        SetStorageInfoActivity storage = CamSettingsRig.click(rig.openFromRow(), R.id.ly_storage_set, SetStorageInfoActivity.class);
        return CamSettingsRig.click(storage, R.id.tv_sdcard_base_info, SDCardInfoActivity.class);
    }

    @Test
    public void theCardsSpaceIsShownAndFormattingFreesIt() throws Exception {
        SDCardInfoActivity card = openCard();
        TextView free = card.findViewById(R.id.sd_available_space);
        // 20000 of 30000 MB.
        assertEquals("19.5G", free.getText().toString());
        // The total comes from 30000 / 1024 ≈ 29.30, rounded to 29.3G, in the same way that 20000
        // / 1024 ≈ 19.53 became 19.5G above.
        assertEquals("29.3G", ((TextView) card.findViewById(R.id.sd_total_space)).getText().toString());

        card.findViewById(R.id.clean_sd_layout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(card.getString(R.string.list_sure_clean_space),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.positive_btn).performClick();
        // Gives the format request and its answer time to finish before any of the checks below
        // run.
        waitSeconds(3);

        // The rig must hold exactly one entry for 896, so a single click sends exactly one format
        // request.
        assertTrue(rig.sent(896).size() == 1);
        assertEquals(card.getString(R.string.list_clean_success), ShadowToast.getTextOfLatestToast());
        // This reads the same view that was captured before the click, so it shows that the screen
        // updated in place to equal the 29.3G total.
        assertEquals("29.3G", free.getText().toString());
    }

    @Test
    public void backLeavesTheCardScreenWhenNothingIsBeingFormatted() throws Exception {
        SDCardInfoActivity card = openCard();
        card.onBackPressed();
        assertTrue(card.isFinishing());
    }
}
