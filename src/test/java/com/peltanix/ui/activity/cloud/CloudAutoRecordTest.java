/*
 * Robolectric tests flip a camera's cloud auto-record toggle, which is reached from the main list
 * through camera settings and storage info. setUp saves the camera and registers it with the stub
 * CloudServer. autoRecordScreen connects the camera, signs in and opens the cloud, then walks
 * through the screens until the state text says cloud service is open. The tests count messages of
 * one type sent to the fake device and wait for toasts. They show that the switch either succeeds
 * or is turned back when the server's tokens have expired.
 */
package com.peltanix.ui.activity.cloud;

import static com.peltanix.ui.activity.AppRun.*;
import static com.peltanix.ui.activity.cloud.CloudTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltanix.ui.activity.AppRun;
import com.peltanix.ui.activity.SetCamActivity;
import com.peltanix.ui.activity.SetStorageInfoActivity;
import com.peltanix.ui.activity.YsxMainActivity;
import com.tutk.IOTC.fake.FakeNetwork;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;

/** The cloud auto-record switch of a camera. */
@RunWith(RobolectricTestRunner.class)
public class CloudAutoRecordTest {

    @Rule
    public final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        saveCamera("Door", UID);
        CloudServer.addCamera(UID, "AA:BB:CC:DD:EE:FF");
    }

    /**
     * Counts the messages of the given type that the app has sent so far to the fake device for
     * UID.
     */
    private int sent(int type) {
        return AppRun.sent(FakeNetwork.getDevice(UID), type).size();
    }

    /**
     * The helper is called inside a waitFor lambda, which cannot throw a checked exception, so an
     * access failure becomes an AssertionError.
     */
    private static boolean isTrue(Field field, Object owner) {
        try {
            return field.getBoolean(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private CloudVideoActivity autoRecordScreen() throws Exception {
        YsxMainActivity main = startMain();
        // The camera is connected, the account signed in and the cloud opened before the settings
        // row is clicked.
        connected(UID);
        signedIn("gil@example.com", "secret1");
        openCloud(UID);

        click(row(main, 0).findViewById(R.id.ly_cam_set));
        SetCamActivity settings = open(SetCamActivity.class);
        View storage = settings.findViewById(R.id.ly_storage_set);
        // the row shows for the SD card too; wait for the platform's answer on cloud service as well
        Field cloud = SetCamActivity.class.getDeclaredField("hasCloudService");
        cloud.setAccessible(true);
        waitFor(() -> storage.getVisibility() == View.VISIBLE && isTrue(cloud, settings));
        click(storage);
        SetStorageInfoActivity info = open(SetStorageInfoActivity.class);
        // clickAndOpen clicks the cloud card row and returns the CloudVideoActivity that the click
        // starts.
        CloudVideoActivity screen = clickAndOpen(info, R.id.ly_cloud_card_info, CloudVideoActivity.class);
        TextView state = screen.findViewById(R.id.tv_cloud_state);
        // The state text shows the open-cloud tip only after the platform replies, so the toggle
        // is not read before that.
        waitFor(() -> text(R.string.setting_cloud_have_open_cloud_tips).equals(state.getText().toString()));
        return screen;
    }

    @Test
    public void switchesAutoRecordOffAndOnFromTheStorageSettings() throws Exception {
        CloudVideoActivity screen = autoRecordScreen();
        ToggleButton toggle = screen.findViewById(R.id.toggle_btn_leave_home_mode);
        assertTrue(toggle.isChecked());

        // Messages of type 1684 are counted before the switch, and turning the switch off must
        // send exactly one more.
        int refreshes = sent(1684);
        // Clearing toasts makes the wait below match only a toast caused by this click.
        ShadowToast.reset();
        click(toggle);
        // The toggle flips as soon as it is clicked, before the platform answers.
        assertFalse(toggle.isChecked());
        waitFor(() -> text(R.string.setting_cloud_auto_recoder_closesuccess_tips).equals(toast()));
        waitFor(() -> sent(1684) == refreshes + 1);

        ShadowToast.reset();
        click(toggle);
        waitFor(() -> text(R.string.setting_cloud_auto_recoder_opensuccess_tips).equals(toast()));
        assertTrue(toggle.isChecked());

        // a closed screen no longer hears from the camera
        controller(screen).pause().stop().destroy();
        assertEquals(0, cloudListeners(UID));
    }

    @Test
    public void aSwitchThePlatformRefusesIsTurnedBack() throws Exception {
        CloudVideoActivity screen = autoRecordScreen();
        ToggleButton toggle = screen.findViewById(R.id.toggle_btn_leave_home_mode);
        // With expired tokens the platform refuses the change, so the fail toast appears and the
        // toggle ends up checked again.
        CloudServer.expireTokens();
        click(toggle);
        waitFor(() -> text(R.string.setting_cloud_auto_recoder_closefail_tips).equals(toast()));
        assertTrue(toggle.isChecked());
    }
}
