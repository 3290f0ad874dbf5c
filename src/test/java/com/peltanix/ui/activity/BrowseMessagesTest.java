/*
 * Exercises a camera's message screen end to end. Messages are stored through
 * PushControl.showNotification, or added to CloudServer for a logged-in user, and opened from the
 * main screen. They are then checked for order and time formatting and removed through the
 * selection mode and a confirming alert. openMessages, clickRow, logInWithCameraInTheCloud and UID
 * come from MessagePlaybackSupport.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static com.peltanix.ui.activity.MessagePlaybackSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MessageManager;
import com.nordavik.Library.model.EventMsg;
import com.peltanix.ui.activity.cloud.CloudLoginActivity;
import com.peltanix.utils.Util;
import com.tutk.TPNS.PushControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;

/** A camera's motion messages are listed newest first and deleted on request. */
@RunWith(RobolectricTestRunner.class)
public class BrowseMessagesTest {

    @Rule
    public final AppRun run = new AppRun();

    /**
     * This is three days before the test starts, in Unix seconds, so the i-th message lies i days
     * later; with three messages the newest is one day old.
     */
    private final long day1 = System.currentTimeMillis() / 1000 - 3 * 86400;

    /** Stores messages one day apart as a push does, then opens them from the main screen. */
    private MessageActivity openStoredMessages(int count) throws Exception {
        saveCamera("Door", UID);
        YsxMainActivity main = startMain();
        for (int i = 0; i < count; i++) {
            PushControl.showNotification(app(), UID, "", "1",
                    String.valueOf(day1 + i * 86400), false);
        }
        settle();
        return openMessages(main).get();
    }

    /**
     * Deletes the rows at the given positions through the UI, then waits until the list has shrunk
     * by exactly that many. The delete button must be hidden until the edit button turns on
     * selection mode.
     */
    private void deleteRows(MessageActivity messages, int... positions) throws Exception {
        ListView list = messages.findViewById(R.id.lv_event_message);
        int before = list.getCount();
        // the delete bar comes with the selection mode
        assertFalse(messages.findViewById(R.id.img_delete_select).isShown());
        click(messages.findViewById(R.id.edit_message));
        for (int position : positions) {
            clickRow(list, position);
        }
        click(messages.findViewById(R.id.img_delete_select));
        alertOk();
        waitFor(() -> list.getCount() == before - positions.length);
    }

    @Test
    public void storedMessagesAreListedAndTheSelectedOneDeleted() throws Exception {
        MessageActivity messages = openStoredMessages(2);

        ListView list = messages.findViewById(R.id.lv_event_message);
        assertEquals(2, list.getCount());
        // populateItems lays out the rows so that getChildAt(0) exists. Row 0 must show day1 +
        // 86400, the newer of the two messages, formatted in the camera's own time zone.
        shadowOf(list).populateItems();
        // newest first, shown in the camera's time zone
        String zone = DeviceManager.getDeviceManager().getDeviceByUidFromList(UID).getTimeZone();
        assertEquals(Util.getFormatDateWithTimezone((day1 + 86400) * 1000, "yyyy-MM-dd HH:mm:ss", zone),
                ((TextView) list.getChildAt(0).findViewById(R.id.txt_message_time)).getText().toString());

        // Position 1 holds the older message at day1. After the delete, the newer one stays at row
        // 0, one message remains stored and the delete bar is gone.
        deleteRows(messages, 1);

        assertEquals(String.valueOf(day1 + 86400), ((EventMsg) list.getItemAtPosition(0)).getmEventTime());
        assertEquals(1, new MessageManager(messages).queryMessagesByUid(UID).size());
        assertEquals(View.GONE, messages.findViewById(R.id.delete_layout).getVisibility());
    }

    @Test
    public void aSecondDeleteRemovesOnlyWhatIsSelectedThen() throws Exception {
        MessageActivity messages = openStoredMessages(3);

        // With three messages, row 2 is the oldest. Deleting it and then row 1 of the two left
        // must leave one stored message, so the second delete removes only its own selection.
        deleteRows(messages, 2);
        deleteRows(messages, 1);

        assertEquals(1, new MessageManager(messages).queryMessagesByUid(UID).size());
    }

    @Test
    public void loggedInTheSelectedCloudEventsAreDeletedInTheCloud() throws Exception {
        saveCamera("Door", UID);
        YsxMainActivity main = startMain();
        logInWithCameraInTheCloud();
        for (int i = 0; i < 3; i++) {
            CloudServer.addEvent(UID, day1 + i * 86400, 1, "motion", null, null);
        }
        MessageActivity messages = openMessages(main).get();
        ListView list = messages.findViewById(R.id.lv_event_message);
        waitFor(() -> list.getCount() == 3);

        // Rows 0 and 2 are the newest and oldest of the three cloud events, so the one left at row
        // 0 is day1 + 86400. Reopening the screen confirms that the cloud lists only that event.
        deleteRows(messages, 0, 2);

        assertEquals(String.valueOf(day1 + 86400), ((EventMsg) list.getItemAtPosition(0)).getmEventTime());
        // the cloud lists only the one left
        MessageActivity again = openMessages(main).get();
        ListView left = again.findViewById(R.id.lv_event_message);
        waitFor(() -> left.getCount() == 1);
    }

    @Test
    public void anExpiredCloudLoginSendsTheUserToLogInAgain() throws Exception {
        saveCamera("Door", UID);
        YsxMainActivity main = startMain();
        logInWithCameraInTheCloud();
        // With the tokens expired, the opened screen must finish itself, show the refresh-login
        // toast, start CloudLoginActivity and leave checkBeforeLogin false.
        CloudServer.expireTokens();

        MessageActivity messages = openMessages(main).get();
        waitFor(messages::isFinishing);

        assertEquals(messages.getString(R.string.setting_cloud_refresh_login_info), ShadowToast.getTextOfLatestToast());
        assertEquals(CloudLoginActivity.class.getName(),
                shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new CloudLoginRegister(messages).checkBeforeLogin());
    }
}
